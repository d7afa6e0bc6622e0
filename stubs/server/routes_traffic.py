"""Stand-in for the app server's traffic-page endpoints (traffic area): the station's radio
traffic reports (data/traffic.json), the new-reply check and the list of replies to a user's posts
(replies from routes_find, posts from routes_main) and road condition reports, which become posts
of 路况直播 in routes_main's posts store."""
import datetime
import urllib.parse

from server import route, data
from routes_main import _int

RADIO_TAG = '路况直播'
STATUS = {'1': '畅通', '2': '缓慢', '3': '拥堵'}


# ---- the station's radio traffic reports ----

def _radio():
	"""The reports, each with its addtime: the seed gives minutes before the server's start."""
	store = data('traffic')
	if 'started' not in store:
		now = datetime.datetime.now()
		for r in store['radio']:
			r['addtime'] = (now - datetime.timedelta(minutes=r.pop('minutes_ago', 0))).strftime('%Y-%m-%d %H:%M:%S')
		store['started'] = True
	return store['radio']


@route('/traffic/radio/list')
def radio_list(req):
	"""The last day's reports newer than lastid, newest first, content URL-encoded."""
	last = _int(req.get('lastid'), 0)
	day_ago = (datetime.datetime.now() - datetime.timedelta(days=1)).strftime('%Y-%m-%d %H:%M:%S')
	items = sorted([r for r in _radio() if r['lkid'] > last and r['addtime'] > day_ago], key=lambda r: -r['lkid'])
	return {'status': True, 'list': [{'lkid': r['lkid'], 'content': urllib.parse.quote(r['content']),
		'addtime': r['addtime']} for r in items]}


@route('/traffic/radio/add')
def radio_add(req):
	"""The station's desk adds a report (content)."""
	content = req.get('content').strip()
	if not content:
		return {'status': False, 'msg': '内容不能为空'}
	r = {'lkid': max([x['lkid'] for x in _radio()] or [0]) + 1, 'content': content,
		'addtime': datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')}
	_radio().append(r)
	return {'status': True, 'lkid': r['lkid']}


# ---- replies to a user's posts ----

def _replies_to(username):
	"""Replies by others to the user's posts, newest first, each with its post."""
	from routes_main import posts
	from routes_find import replies_of
	out = []
	for p in posts():
		if p['username'] != username:
			continue
		for r in replies_of(p['tid']):
			if r['username'] != username:
				out.append((r, p))
	out.sort(key=lambda rp: -int(rp[0]['rid']))
	return out


@route('/traffic/reply/check')
def reply_check(req):
	"""New replies since lasttid: for -1 'newest rid,count of all', else the count."""
	from routes_user import check_login
	u = check_login(req.get('username'), req.get('password'))
	if u is None:
		return ''
	items = _replies_to(u['username'])
	last = _int(req.get('lasttid'), -1)
	if last == -1:
		return '%d,%d' % (int(items[0][0]['rid']) if items else 0, len(items))
	return str(len([r for r, p in items if int(r['rid']) > last]))


@route('/traffic/reply/list')
def reply_list(req):
	from routes_user import check_login
	u = check_login(req.get('username'), req.get('password'))
	if u is None:
		return {'status': False, 'msg': '用户名或密码错误'}
	return {'status': True, 'list': [{'rid': str(r['rid']), 'tid': str(p['tid']), 'username': r['username'],
		'content': r['content'], 'dateline': r['time'], 'topic': p['content']} for r, p in _replies_to(u['username'])]}


# ---- road condition reports ----

@route('/traffic/road/send')
def road_send(req):
	"""A road condition report (lktype 1 畅通, 2 缓慢, 3 拥堵, lkdescription, position, photo) as a
	post of 路况直播."""
	from routes_user import check_login
	from routes_main import add_post
	u = check_login(req.get('username'), req.get('password'))
	if u is None:
		return {'status': False, 'msg': '请先登录'}
	lktype = req.get('lktype')
	if lktype not in STATUS:
		return {'status': False, 'msg': '请选择路况'}
	description = req.get('lkdescription').strip()
	image = ''
	if req.files.get('photo'):
		from routes_find import save_pic
		image = save_pic(req.files['photo'])
	p = add_post(u['uid'], u['username'], RADIO_TAG, description or '路况：' + STATUS[lktype],
		req.get('latitude'), req.get('longitude'), lktype, description, image)
	return {'status': True, 'tid': str(p['tid'])}
