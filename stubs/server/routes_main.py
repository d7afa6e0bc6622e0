"""Stand-in for the app server's main-screen endpoints (main area): the posts store (data/posts.json:
topics and posts), the topic list, post lists by topic with paging, the new-post check, the top
bar's titles, the polling interval, weather and driving restrictions (data/weather.json), bulletins,
the version check with its package, recommended apps and suggestions (data/main.json).
Other areas import from here: posts(), find_post(tid), add_post(...), render_post(req, p),
render_topics(req, posts, total, page_count) (the shape of MmsPlayerActivity.parserAllWeibo) and
_int(value, default) (a parameter as a number)."""
import datetime
import urllib.parse

from server import route, data, Response, read_file


# ---- the posts store ----

def posts():
	"""All posts (dicts: tid, uid, username, tag, content, time, latitude, longitude, lktype,
	lkdescription, image, musicid, music, replys, from, timelong), oldest first."""
	return data('posts')['posts']


def find_post(tid):
	for p in posts():
		if str(p['tid']) == str(tid):
			return p
	return None


def add_post(uid, username, tag, content, latitude='', longitude='', lktype='', lkdescription='',
		image='', music='', timelong=''):
	"""Stores a new post and returns it; image and music are server paths (e.g. /find/pic?id=3) or ''."""
	p = {'tid': max([x['tid'] for x in posts()] or [100]) + 1, 'uid': str(uid), 'username': username,
		'tag': tag, 'content': content, 'time': datetime.datetime.now().strftime('%Y-%m-%d %H:%M'),
		'latitude': latitude, 'longitude': longitude, 'lktype': lktype, 'lkdescription': lkdescription,
		'image': image, 'musicid': '1' if music else '0', 'music': music, 'replys': 0,
		'from': '来自Android客户端', 'timelong': timelong}
	posts().append(p)
	return p


def _url(req, path):
	return req.base + path if path.startswith('/') else path


def _face(req, p):
	try:
		from routes_user import find_uid, face_url
	except ImportError:
		return ''
	u = find_uid(p['uid'])
	return face_url(req, u) if u else ''


def render_post(req, p):
	"""A post in the shape the app's weibo parsers read."""
	image = _url(req, p['image'])
	return {'tid': str(p['tid']), 'uid': p['uid'], 'face': _face(req, p), 'username': p['username'],
		'dateline': p['time'], 'content': p['content'], 'raw_content': p['content'],
		'image_list': {'1': {'image': image, 'image_big': image}} if image else None,
		'from_string': p['from'], 'replys': str(p['replys']), 'musicid': p['musicid'],
		'MusicUrl': _url(req, p['music']) if p['music'] else None, 'latitude': p['latitude'] or None,
		'longitude': p['longitude'] or None, 'lktype': p['lktype'] or None,
		'lkdescription': p['lkdescription'] or None, 'timelong': p['timelong'], 'lastupdate': p['time']}


def render_topics(req, items, total, page_count, recd=0):
	"""A page of posts in parserAllWeibo's shape: topics[0] is an object keyed by tid."""
	return {'result': {'total': str(total), 'page_count': page_count, 'recd': recd,
		'topics': [{str(p['tid']): render_post(req, p) for p in items}] if items else []}}


def _int(value, default):
	try:
		return int(value)
	except (TypeError, ValueError):
		return default


# ---- topics and post lists ----

@route('/main/tags')
def tag_list(req):
	q = urllib.parse.quote
	return {'result': True, 'list': [{'tagname': q(t['name']), 'userlist': [{'username': q(u)} for u in t['users']]}
		for t in data('posts')['tags']]}


@route('/main/weibo/list')
def weibo_list(req):
	"""Posts of a topic, newest first: page (from 1) of count posts; max (when given) keeps to
	tids below it, so later pages don't shift when new posts arrive."""
	count = max(1, _int(req.get('count'), 10))
	page = max(1, _int(req.get('page'), 1))
	top = _int(req.get('max'), 0)
	items = sorted([p for p in posts() if p['tag'] == req.get('tag')], key=lambda p: -p['tid'])
	total = len(items)
	if top > 0:
		items = [p for p in items if p['tid'] < top]
	return render_topics(req, items[(page - 1) * count:page * count], total, count)


@route('/main/weibo/check')
def weibo_check(req):
	"""New posts of a topic since tid: for tid -1 'newest tid,count of all', else the count."""
	items = [p for p in posts() if p['tag'] == req.get('tag')]
	tid = _int(req.get('tid'), -1)
	if tid == -1:
		return '%d,%d' % (max([p['tid'] for p in items] or [0]), len(items))
	return str(len([p for p in items if p['tid'] > tid]))


# ---- top bar and heartbeat ----

@route('/main/titles')
def titles(req):
	return {'status': True, 'list': data('main')['titles']}


@route('/main/polling')
def polling(req):
	return {'status': True, 'interval': data('main')['polling_seconds']}


# ---- weather ----

def _forecast(cityid):
	"""The city's coming days from today, or None for an unknown city."""
	city = data('weather')['cities'].get(str(cityid))
	if city is None:
		return None, None
	today = datetime.date.today()
	days = city['days']
	start = today.toordinal() % len(days)
	return city, [dict(days[(start + i) % len(days)], date=today + datetime.timedelta(days=i)) for i in range(6)]


@route('/main/weather')
def weather(req):
	city, days = _forecast(req.get('cityid'))
	if city is None:
		return {'status': False}
	info = {'city': city['name'], 'index_xc': days[0]['xc']}
	for i in range(3):
		info['weather%d' % (i + 1)] = days[i]['weather']
		info['temp%d' % (i + 1)] = days[i]['temp']
		info['img%d' % (2 * i + 1)] = str(days[i]['img1'])
		info['img%d' % (2 * i + 2)] = str(days[i]['img2'])
	return {'status': True, 'weatherinfo': info}


@route('/main/weather/list')
def weather_list(req):
	city, days = _forecast(req.get('cityid'))
	if city is None:
		return {'status': False}
	return {'status': True, 'list': [{'date': d['date'].isoformat(), 'weather': d['weather'], 'temp': d['temp'],
		'img1': d['img1'], 'img2': d['img2']} for d in days]}


@route('/main/xx')
def restriction(req):
	"""Today's restricted plate end numbers: Monday 1 and 6 ... Friday 5 and 0; -1 at weekends."""
	day = datetime.date.today().weekday()
	if day >= 5:
		return {'status': True, 'today1': -1, 'today2': -1}
	return {'status': True, 'today1': day + 1, 'today2': (day + 6) % 10}


# ---- more page ----

@route('/main/bulletins')
def bulletins(req):
	return {'status': True, 'list': data('main')['bulletins']}


@route('/main/version')
def version(req):
	v = data('main')['version']
	q = urllib.parse.quote
	return {'status': True, 'vermessage': q(v['message']), 'subver': str(v['code']),
		'installurl': q(req.base + '/main/apk')}


@route('/main/apk')
def apk(req):
	return Response(read_file('data', 'fm1039_update.apk'), 'application/vnd.android.package-archive')


@route('/main/apps')
def apps(req):
	return {'status': True, 'list': [dict(a, url=_url(req, a['url'])) for a in data('main')['apps']]}


@route('/main/app')
def app_page(req):
	for a in data('main')['apps']:
		if a['url'].endswith('id=%s' % req.get('id')):
			return Response('<html><body><h1>%s</h1><p>%s</p></body></html>' % (a['name'], a['description']),
				'text/html; charset=utf-8')
	return Response('not found', status=404)


@route('/main/suggestion')
def suggestion(req):
	content = req.get('content').strip()
	if not content:
		return {'status': False, 'message': '意见内容不能为空'}
	data('main')['suggestions'].append({'username': req.get('username'), 'content': content,
		'time': datetime.datetime.now().strftime('%Y-%m-%d %H:%M')})
	return {'status': True}
