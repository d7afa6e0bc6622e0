"""Stand-in for the app's web server, which can't be had here.

A small HTTP server on this machine that serves each endpoint that the app's Api class calls. It
keeps its data in memory, seeded from the JSON files in data/ beside it, and answers in the shapes
that the app's parsers read. Each routes_*.py module beside it registers the endpoints of one part
of the app with @route.

    python3 stubs/server/server.py [--port 18039] [--if-free]
"""
import email.parser
import email.policy
import http.server
import importlib
import json
import os
import re
import socket
import socketserver
import sys
import threading
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = {}
LOCK = threading.RLock()
_DATA = {}


def route(path):
	"""Registers a handler for a path; it takes a Request and returns a str, bytes, dict or list,
	or a Response."""
	def wrap(fn):
		ROUTES[path] = fn
		return fn
	return wrap


def data(name):
	"""The in-memory store of data/<name>.json, loaded once and changed in place by the handlers."""
	with LOCK:
		if name not in _DATA:
			with open(os.path.join(HERE, 'data', name + '.json'), encoding='utf-8') as f:
				_DATA[name] = json.load(f)
		return _DATA[name]


def read_file(*parts):
	with open(os.path.join(HERE, *parts), 'rb') as f:
		return f.read()


class Response(object):
	def __init__(self, body, content_type='text/plain; charset=utf-8', status=200, headers=None):
		# bytes, text, or an iterable of byte chunks sent as they come (a stream, until the client leaves)
		self.body = body.encode('utf-8') if isinstance(body, str) else body
		self.content_type = content_type
		self.status = status
		self.headers = headers or []


class Request(object):
	def __init__(self, handler, body):
		parsed = urllib.parse.urlsplit(handler.path)
		self.method = handler.command
		self.path = parsed.path
		self.headers = handler.headers
		self.base = 'http://%s' % (handler.headers.get('Host') or '127.0.0.1')
		self.query = {k: v[-1] for k, v in urllib.parse.parse_qs(parsed.query, keep_blank_values=True).items()}
		self.form = {}
		self.files = {}
		ctype = handler.headers.get('Content-Type', '')
		if ctype.startswith('multipart/form-data'):
			msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
				b'Content-Type: ' + ctype.encode('latin-1') + b'\r\n\r\n' + body)
			for part in msg.iter_parts():
				name = part.get_param('name', header='content-disposition')
				payload = part.get_payload(decode=True) or b''
				if part.get_filename():
					self.files[name] = payload
				else:
					self.form[name] = payload.decode('utf-8', 'replace')
		elif body:
			self.form = {k: v[-1] for k, v in urllib.parse.parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()}
		self.params = dict(self.query)
		self.params.update(self.form)

	def get(self, name, default=''):
		return self.params.get(name, default)


class Handler(http.server.BaseHTTPRequestHandler):
	protocol_version = 'HTTP/1.0'

	def parse_request(self):
		# The JDK sends non-ASCII characters of an address as raw UTF-8 (Android's client encodes
		# them); encode them here, as the request line is split on whitespace that includes \x85.
		self.raw_requestline = re.sub(rb'[\x80-\xff]', lambda m: b'%%%02X' % m.group()[0], self.raw_requestline)
		return http.server.BaseHTTPRequestHandler.parse_request(self)

	def log_message(self, fmt, *args):
		if os.environ.get('STUB_SERVER_LOG'):
			sys.stderr.write('stub server: %s\n' % (fmt % args))

	def handle_any(self):
		length = int(self.headers.get('Content-Length') or 0)
		body = self.rfile.read(length) if length else b''
		req = Request(self, body)
		fn = ROUTES.get(req.path)
		if fn is None:
			res = Response('not found', status=404)
		else:
			try:
				with LOCK:
					res = fn(req)
			except Exception as e:  # the app sees a server error, as it would from the real one
				import traceback
				traceback.print_exc()
				res = Response('error: %s' % e, status=500)
		if isinstance(res, (dict, list)):
			res = Response(json.dumps(res, ensure_ascii=False), 'application/json; charset=utf-8')
		elif isinstance(res, bytes):
			res = Response(res, 'application/octet-stream')
		elif not isinstance(res, Response):
			res = Response(str(res))
		self.send_response(res.status)
		self.send_header('Content-Type', res.content_type)
		if isinstance(res.body, bytes):
			self.send_header('Content-Length', str(len(res.body)))
		for k, v in res.headers:
			self.send_header(k, v)
		self.end_headers()
		if self.command == 'HEAD':
			return
		if isinstance(res.body, bytes):
			self.wfile.write(res.body)
			return
		try:
			for chunk in res.body:
				self.wfile.write(chunk)
				self.wfile.flush()
		except (BrokenPipeError, ConnectionResetError):
			pass

	do_GET = do_POST = do_HEAD = handle_any


class Server(socketserver.ThreadingMixIn, http.server.HTTPServer):
	daemon_threads = True
	allow_reuse_address = True


def load_routes():
	sys.path.insert(0, HERE)
	for name in sorted(os.listdir(HERE)):
		if name.startswith('routes_') and name.endswith('.py'):
			importlib.import_module(name[:-3])


def main(argv):
	port = 18039
	if '--port' in argv:
		port = int(argv[argv.index('--port') + 1])
	if '--if-free' in argv:
		s = socket.socket()
		try:
			if s.connect_ex(('127.0.0.1', port)) == 0:
				print('stub server: port %d is already served' % port)
				return 0
		finally:
			s.close()
	sys.modules.setdefault('server', sys.modules[__name__])
	load_routes()
	httpd = Server(('127.0.0.1', port), Handler)
	print('stub server: http://127.0.0.1:%d (%d endpoints)' % (port, len(ROUTES)), flush=True)
	httpd.serve_forever()


if __name__ == '__main__':
	sys.exit(main(sys.argv[1:]))
