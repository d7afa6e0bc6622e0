"""The radio part of the stand-in server: the day's program list and the station's
stream. The stream is a short MP3 tone kept in data/tone.mp3, sent over and over at the pace it
plays at, as a live stream that goes on until the listener leaves; the hosts' pictures are plain
PNGs in data/. Addresses in the list that start with / are made absolute on this server;
others (an mms:// address) are handed on as they are."""
import re
import time

from server import route, data, Response, read_file


def absolute(req, url):
	return req.base + url if url.startswith('/') else url


@route('/radio/program')
def radio_program(req):
	programs = []
	for p in data('radio')['programs']:
		programs.append({
			'name': p['name'], 'start': p['start'], 'end': p['end'], 'url': absolute(req, p['url']),
			'emcee': [{'name': e['name'], 'picture': req.base + '/radio/picture?name=' + e['picture']} for e in p['emcee']],
		})
	return {'result': True, 'list': programs}


@route('/radio/stream')
def radio_stream(req):
	tone = read_file('data', 'tone.mp3')
	seconds = 2.0  # the tone's length
	chunk = 4096

	def live():
		while True:
			for i in range(0, len(tone), chunk):
				yield tone[i:i + chunk]
				time.sleep(seconds * chunk / len(tone))
	return Response(live(), 'audio/mpeg')


@route('/radio/picture')
def radio_picture(req):
	name = req.get('name')
	if not re.match(r'^emcee_\d+$', name):
		return Response('not found', status=404)
	return Response(read_file('data', name + '.png'), 'image/png')
