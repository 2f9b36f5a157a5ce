# In-memory stand-in for FusionDirectory's JSON-RPC webservice.
import json, re, sys, uuid
from http.server import BaseHTTPRequestHandler, HTTPServer

port, base, admin, password = sys.argv[1:5]
people = ',ou=people,' + base
entries = {'uid=' + admin + people: {'uid': admin, 'userPassword': password}}
for group in sys.argv[5:]:
	entries['cn=' + group + ',ou=groups,' + base] = {'cn': group, 'memberUid': []}
sessions = []

def login(ldap, user, pwd):
	entry = entries.get('uid=' + user + people, {})
	if entry.get('userPassword') != pwd or entry.get('locked'):
		raise Exception('Invalid user or pwd')
	sessions.append(uuid.uuid4().hex)
	return sessions[-1]

def logout(session):
	sessions.remove(session)

def ls(session, type, attribute, ou, filter):
	name, value = re.sub(r'\\(..)', lambda code: chr(int(code[1], 16)), filter[1:-1]).split('=', 1)
	return {dn: entry.get(attribute) for dn, entry in entries.items() if dn.endswith(ou or base)
			and value in (held if isinstance(held := entry.get(name), list) else [held])}

def getfields(session, type, dn, tab):
	return entries[dn]

def setfields(session, type, dn, values):
	fields = dict(*values.values())
	if 'userPassword' in fields:
		pwd, confirmation = fields['userPassword']
		if pwd != confirmation:
			raise Exception('Passwords do not match')
		fields['userPassword'] = pwd
	if not dn:
		dn = 'uid=' + fields['uid'] + people
		entries[dn] = {}
	entries[dn].update(fields)
	return dn

def addvalues(session, type, dn, values, add=True):
	for name, given in dict(*values.values()).items():
		kept = [value for value in entries[dn][name] if value not in given]
		entries[dn][name] = kept + given if add else kept
	return dn

def delvalues(session, type, dn, values):
	return addvalues(session, type, dn, values, False)

def delete(session, type, dn):
	del entries[dn]
	return True

def lockUser(session, dn, action):
	entries[dn]['locked'] = action == 'lock'
	return True

class Handler(BaseHTTPRequestHandler):
	def do_POST(self):
		request = json.loads(self.rfile.read(int(self.headers['Content-Length'])))
		try:
			if request['method'] != 'login' and request['params'][0] not in sessions:
				raise Exception('Invalid session')
			answer = {'result': globals()[request['method']](*request['params'])}
		except Exception as error:
			answer = {'error': str(error)}
		self.send_response(200)
		self.end_headers()
		self.wfile.write(json.dumps(answer).encode())

HTTPServer(('127.0.0.1', int(port)), Handler).serve_forever()
