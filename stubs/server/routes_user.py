"""Stand-in for the app server's user endpoints (accounts area): the users store (data/users.json),
login, register, user info, face upload, follows/fans paging, reset of the new-fans count and a web
login page. Other areas import find_user / check_login from here."""
from server import route, data, Response


def users():
	return data('users')


def find_user(username):
	"""The user dict with that name, or None."""
	for u in users():
		if u['username'] == username:
			return u
	return None


def find_uid(uid):
	for u in users():
		if u['uid'] == str(uid):
			return u
	return None


def check_login(username, password):
	"""The user dict when the name and password match, else None."""
	u = find_user(username)
	if u is not None and u['password'] == password:
		return u
	return None


FACES = {}  # uid -> bytes of the uploaded picture


def face_url(req, u):
	if u['uid'] in FACES:
		return '%s/user/face/get?uid=%s&v=%d' % (req.base, u['uid'], u.get('face_version', 0))
	return u.get('face', '')


def user_json(req, u):
	"""A user in the shape the app reads (all values strings, counts taken from the store)."""
	follows = u.get('follows', [])
	fans = [x for x in users() if u['uid'] in x.get('follows', [])]
	from routes_main import posts
	topics = len([p for p in posts() if p['uid'] == u['uid']])
	return {'uid': u['uid'], 'username': u['username'], 'face': face_url(req, u), 'gender': u.get('gender', ''),
		'city': u.get('city', ''), 'topic_count': str(topics), 'follow_count': str(len(follows)),
		'fans_count': str(len(fans)), 'signature': u.get('signature', ''), 'level': str(u.get('level', '1')),
		'credits': str(u.get('credits', '0')), 'fans_new': str(u.get('new_fans', 0))}


def refused(message):
	return {'status': False, 'message': message}


@route('/user/login')
def login(req):
	u = check_login(req.get('username'), req.get('password'))
	if u is None:
		return refused('用户名或密码错误')
	return {'status': True, 'user': user_json(req, u)}


@route('/user/register')
def register(req):
	name = req.get('username').strip()
	password = req.get('password')
	if not name or not password:
		return refused('用户名和密码不能为空')
	if find_user(name) is not None:
		return refused('用户名已被注册')
	uid = str(max([int(u['uid']) for u in users()] + [1000]) + 1)
	users().append({'uid': uid, 'username': name, 'password': password, 'face': '', 'gender': req.get('gender'),
		'city': req.get('city'), 'signature': '', 'level': '1', 'credits': '0',
		'follows': [], 'new_fans': 0})
	return {'status': True, 'uid': uid}


@route('/user/info')
def info(req):
	u = find_uid(req.get('uid')) if req.get('uid') else find_user(req.get('username'))
	if u is None:
		return refused('用户不存在')
	return {'status': True, 'user': user_json(req, u)}


@route('/user/face/upload')
def face_upload(req):
	u = check_login(req.get('username'), req.get('password'))
	if u is None:
		return refused('请先登录')
	pic = req.files.get('face')
	if not pic:
		return refused('没有收到图片')
	FACES[u['uid']] = pic
	u['face_version'] = u.get('face_version', 0) + 1
	return {'status': True, 'face': face_url(req, u)}


@route('/user/face/get')
def face_get(req):
	pic = FACES.get(req.get('uid'))
	if pic is None:
		return Response('no face', status=404)
	return Response(pic, 'image/jpeg')


PAGE_SIZE = 10


def user_page(req, people):
	try:
		page = max(1, int(req.get('page') or 1))
	except ValueError:
		page = 1
	pages = (len(people) + PAGE_SIZE - 1) // PAGE_SIZE
	rows = people[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]
	return {'status': True, 'result': {'total': str(len(people)), 'page_count': str(pages),
		'users': [user_json(req, x) for x in rows]}}


@route('/user/follows')
def follows(req):
	u = find_uid(req.get('uid'))
	people = [find_uid(x) for x in u.get('follows', [])] if u else []
	return user_page(req, [x for x in people if x is not None])


@route('/user/fans')
def fans(req):
	uid = req.get('uid')
	return user_page(req, [x for x in users() if uid in x.get('follows', [])])


@route('/user/reset_count')
def reset_count(req):
	u = check_login(req.get('username'), req.get('password'))
	if u is None or u['uid'] != req.get('uid'):
		return refused('请先登录')
	if req.get('field') == 'fans_new':
		u['new_fans'] = 0
	return {'status': True}


@route('/user/posts')
def user_posts(req):
	"""The posts of one user, newest first, a page at a time (parserFireWeibo's shape, without total_page)."""
	from routes_main import posts
	from routes_find import _flat
	mine = [p for p in reversed(posts()) if p['uid'] == req.get('uid')]
	try:
		page = max(1, int(req.get('page') or 1))
	except ValueError:
		page = 1
	return {'list': [_flat(req, p) for p in mine[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]]}


WEB_LOGIN_PAGE = '''<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>登录</title></head>
<body><h3>交通广播 网页登录</h3><p style="color:red">%s</p>
<form method="post" action="/user/weblogin">
<p>用户名 <input name="username" value="%s"></p><p>密码 <input name="password" type="password"></p>
<p><input type="submit" value="登录"> <a href="/user/weblogin?cancel=1">取消</a></p>
</form></body></html>'''


@route('/user/weblogin')
def web_login(req):
	"""The web login page. Its answer sets the cookies WebLoginActivity reads: loginstate, username
	(gb2312 URL form with '/' in place of '%') and password; 取消 sets loginstate=false."""
	import html
	import urllib.parse
	page = lambda message, name='': Response(WEB_LOGIN_PAGE % (message, html.escape(name)), 'text/html; charset=utf-8')
	if req.get('cancel'):
		res = page('已取消')
		res.headers.append(('Set-Cookie', 'loginstate=false; Path=/'))
		return res
	if req.method != 'POST':
		return page('')
	u = check_login(req.get('username'), req.get('password'))
	if u is None:
		return page('用户名或密码错误', req.get('username'))
	res = page('登录成功')
	name = urllib.parse.quote(u['username'].encode('gb2312')).replace('%', '/')
	for cookie in ('loginstate=true', 'username=' + name, 'password=' + u['password']):
		res.headers.append(('Set-Cookie', cookie + '; Path=/'))
	return res
