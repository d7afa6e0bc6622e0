"""Chat room endpoints of the stub server (stand-in for the app's web server): each program's
chat, listed by message id, and sending as a logged-in user."""
import time

from server import route, data
from routes_user import check_login

NEWEST = 20  # messages answered for a load from the newest (index 0)


def _messages(program):
	return data('chat')['programs'].setdefault(program, [])


@route('/chat/list')
def chat_list(req):
	"""The program's messages newer than index, oldest first; the newest ones when index is 0."""
	msgs = _messages(req.get('program'))
	index = int(req.get('index') or 0)
	items = msgs[-NEWEST:] if index <= 0 else [m for m in msgs if m['id'] > index]
	return {'result': True, 'list': items}


@route('/chat/send')
def chat_send(req):
	"""Adds a message to the program's chat as the user, whose password must be right."""
	user = check_login(req.get('username'), req.get('password'))
	if user is None:
		return {'result': False, 'msg': '用户名或密码错误，发言失败'}
	store = data('chat')
	msg = {'id': store['next_id'], 'uid': str(user.get('uid', '')), 'username': user['username'],
		'time': int(time.time() * 1000), 'content': req.get('content')}
	store['next_id'] += 1
	_messages(req.get('program')).append(msg)
	return {'result': True, 'id': msg['id']}
