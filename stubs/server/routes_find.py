"""Stand-in for the app server's find-tab endpoints: the lists 我的, 好友, 附近 and 野火,
the posts with a position for the map, search, sending a post with its photo and voice clip,
replies, uploaded pictures and clips, and a plain stand-in for the map picture service (not a map
renderer: a light ground with a grid and a marker in the middle).
Seed data: data/find.json (pictures, clips, replies). Others may import replies(), replies_of(tid)
(dicts with rid, tid, uid, username, content, time) and save_pic(bytes) -> server path."""
import datetime
import math
import struct
import zlib

from server import route, data, read_file, Response
from routes_main import posts, find_post, add_post, render_post, _int
from routes_user import check_login

PICS = {}    # id -> bytes
VOICES = {}  # id -> bytes


def _store():
	store = data('find')
	if not PICS:
		for k, name in store['pics'].items():
			PICS[k] = read_file('data', name)
		for k, name in store['voices'].items():
			VOICES[k] = read_file('data', name)
	return store


def replies():
	return _store()['replies']


def replies_of(tid):
	"""The replies of a post, oldest first."""
	return [r for r in replies() if str(r['tid']) == str(tid)]


def save_pic(content):
	"""Keeps an uploaded picture; its path on this server."""
	_store()
	key = str(max([int(k) for k in PICS] or [0]) + 1)
	PICS[key] = content
	return '/find/pic?id=' + key


# each post's reply count follows the replies store
for _p in posts():
	_p['replys'] = len(replies_of(_p['tid']))


def _map_url(req, p):
	"""The map picture of a post's place, addressed as the app's parsers address it."""
	pos = '%s,%s' % (p['longitude'], p['latitude'])
	return '%s/map/staticimage?center=%s&markers=%s&zoom=14&markerStyles=m,Y,0xFF0000&width=120&height=70' % (
		req.base, pos, pos)


def _flat(req, p):
	"""A post with no null values and its map picture (附近, the map and search read these)."""
	item = {k: ('' if v is None else v) for k, v in render_post(req, p).items()}
	if not item['image_list']:
		del item['image_list']
	item['mapUrl'] = _map_url(req, p) if p['latitude'] else ''
	return item


def _of_tag(req):
	tag = req.get('tag')
	return [p for p in posts() if not tag or p['tag'] == tag]


def _page(req, items):
	count = max(1, _int(req.get('count'), 10))
	page = max(1, _int(req.get('page'), 1))
	return items[(page - 1) * count:page * count], count


# ---- lists ----

@route('/find/me')
def weibo_me(req):
	"""One user's posts of the topic, newest first (parserAllWeibo's shape)."""
	from routes_main import render_topics
	items = sorted([p for p in _of_tag(req) if p['uid'] == req.get('uid')], key=lambda p: -p['tid'])
	page, count = _page(req, items)
	return render_topics(req, page, len(items), count)


@route('/find/friends')
def weibo_friends(req):
	"""Posts of the users the user follows (parserFriendAllWeibo's shape: the parser adds them
	last first, so each page is sent oldest first)."""
	u = check_login(req.get('username'), req.get('password'))
	if u is None:
		return {'status': False, 'msg': '用户名或密码错误'}
	items = sorted([p for p in _of_tag(req) if p['uid'] in u.get('follows', [])], key=lambda p: -p['tid'])
	page, count = _page(req, items)
	topics = []
	for p in reversed(page):
		item = render_post(req, p)
		if item['image_list']:
			item['image_list'] = [item['image_list']['1']]
		topics.append(item)
	return {'result': {'total': str(len(items)), 'page_count': count, 'topics': topics}}


@route('/find/nearby')
def weibo_nearby(req):
	"""The posts of the topic with a position nearest to latitude/longitude (parserNearbyWeibo's shape)."""
	lat = float(req.get('latitude'))
	lon = float(req.get('longitude'))

	def distance(p):
		return math.hypot(float(p['latitude']) - lat, (float(p['longitude']) - lon) * math.cos(math.radians(lat)))
	items = sorted([p for p in _of_tag(req) if p['latitude']], key=distance)[:max(1, _int(req.get('count'), 10))]
	return {'list': {str(p['tid']): _flat(req, p) for p in items}}


@route('/find/fire')
def weibo_fire(req):
	"""The hottest posts of the topic (most replies, then newest), a page at a time."""
	items = sorted(_of_tag(req), key=lambda p: (-p['replys'], -p['tid']))
	page, count = _page(req, items)
	return {'list': [_flat(req, p) for p in page], 'total_page': str(max(1, (len(items) + count - 1) // count))}


@route('/find/map')
def weibo_map(req):
	"""The posts of the topic that have a position, newest first."""
	items = sorted([p for p in _of_tag(req) if p['latitude']], key=lambda p: -p['tid'])
	return {'list': [_flat(req, p) for p in items[:50]]}


@route('/find/search')
def weibo_search(req):
	word = req.get('word').strip()
	items = sorted([p for p in posts() if word and word in p['content']], key=lambda p: -p['tid'])
	return {'list': [_flat(req, p) for p in items[:50]]}


# ---- sending ----

@route('/find/voice')
def voice_upload(req):
	"""Keeps a post's voice clip before the post names it by musicid."""
	if check_login(req.get('username'), req.get('password')) is None:
		return {'status': False, 'msg': '请先登录'}
	_store()
	key = str(max([int(k) for k in VOICES] or [0]) + 1)
	VOICES[key] = req.files.get('voice', b'')
	return {'status': True, 'musicid': key}


@route('/find/send')
def weibo_send(req):
	u = check_login(req.get('username'), req.get('password'))
	if u is None:
		return {'status': False, 'msg': '请先登录'}
	if not req.get('tag'):
		return {'status': False, 'msg': '请先选择话题'}
	_store()
	musicid = req.get('musicid', '0')
	music = '/find/voice/get?id=' + musicid if musicid in VOICES else ''
	content = req.get('content').strip()
	if not content and not req.files.get('photo') and not music:
		return {'status': False, 'msg': '内容不能为空'}
	image = save_pic(req.files['photo']) if req.files.get('photo') else ''
	p = add_post(u['uid'], u['username'], req.get('tag'), content, req.get('latitude'), req.get('longitude'),
		image=image, music=music, timelong=req.get('timelong') if music else '')
	return {'status': True, 'tid': str(p['tid'])}


# ---- replies ----

@route('/find/replies')
def reply_list(req):
	from routes_user import find_user, face_url
	out = []
	for r in reversed(replies_of(req.get('tid'))):
		u = find_user(r['username'])
		out.append({'username': r['username'], 'face': face_url(req, u) if u else '', 'dateline': r['time'],
			'content': r['content']})
	return {'status': True, 'list': out}


@route('/find/reply')
def reply_add(req):
	u = check_login(req.get('username'), req.get('password'))
	if u is None:
		return {'status': False, 'msg': '请先登录'}
	p = find_post(req.get('tid'))
	if p is None:
		return {'status': False, 'msg': '该内容已不存在'}
	content = req.get('content').strip()
	if not content:
		return {'status': False, 'msg': '评论内容不能为空'}
	r = {'rid': max([x['rid'] for x in replies()] or [0]) + 1, 'tid': p['tid'], 'uid': u['uid'],
		'username': u['username'], 'content': content, 'time': datetime.datetime.now().strftime('%Y-%m-%d %H:%M')}
	replies().append(r)
	p['replys'] = len(replies_of(p['tid']))
	return {'status': True, 'rid': str(r['rid'])}


# ---- files ----

@route('/find/pic')
def pic(req):
	_store()
	content = PICS.get(req.get('id'))
	if content is None:
		return Response('not found', status=404)
	return Response(content, 'image/png' if content[:4] == b'\x89PNG' else 'image/jpeg')


@route('/find/voice/get')
def voice_get(req):
	_store()
	content = VOICES.get(req.get('id'))
	if content is None:
		return Response('not found', status=404)
	return Response(content, 'audio/mpeg' if content[:3] == b'ID3' or content[:1] == b'\xff' else 'audio/3gpp')


def _png(w, h):
	"""A light ground with a grid every 16 px and a red marker in the middle."""
	rows = []
	for y in range(h):
		row = bytearray(b'\x00')
		for x in range(w):
			if abs(x - w // 2) <= 3 and abs(y - h // 2) <= 3:
				row += b'\xe7\x4c\x3c'
			elif x % 16 == 0 or y % 16 == 0:
				row += b'\xd6\xd0\xc4'
			else:
				row += b'\xef\xeb\xe2'
		rows.append(bytes(row))

	def chunk(t, d):
		return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
	return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
		+ chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


@route('/map/staticimage')
def map_picture(req):
	w = min(1024, max(1, _int(req.get('width'), 120)))
	h = min(1024, max(1, _int(req.get('height'), 70)))
	return Response(_png(w, h), 'image/png')
