/*
 * Runs user, group and account-lock operations against a remote directory service by posting JSON
 * requests over HTTP. Most public methods build positional parameters and pass them to send, which
 * goes through wrapperCall to put the session id first and then to call. Call posts the request
 * body to fdUrl and parses the reply as a JSONObject. The five-argument constructor logs in and
 * keeps the returned "result" as sessionId, which every later send uses. The no-argument
 * constructor sets no fields. Lookups put their value through an escaped LDAP filter, while DNs
 * are joined from their parts as given.
 */
package org.ow2.fd.internal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.ow2.fd.UserManagement;
import org.xwiki.component.annotation.Component;

@Component
public class UserManagementImpl implements UserManagement {

	private String fdUrl;

	private String sessionId;

	private String ldapBaseRDN;

	private String ldapUserRDN;

	public UserManagementImpl() {
	}

	public UserManagementImpl(String fdUrl, String admin, String adminPwd, String ldapBaseRDN, String ldapUserRDN) throws Exception {
		this.fdUrl = fdUrl;
		this.ldapBaseRDN = ldapBaseRDN;
		this.ldapUserRDN = ldapUserRDN;
		// Login goes straight to call, not send, so no session is added; the null fills the first
		// parameter slot that later calls give to sessionId.
		sessionId = (String) login(admin, adminPwd).get("result");
	}

	private String userDN(String login) {
		// With login "jdoe", ldapUserRDN "ou=people" and ldapBaseRDN "dc=example,dc=org", this
		// gives "uid=jdoe,ou=people,dc=example,dc=org".
		return "uid=" + login + "," + ldapUserRDN + "," + ldapBaseRDN;
	}

	private String filter(String name, String value) {
		// The backslash is replaced first, so the backslashes that the later replacements add are
		// not escaped again; the value "a*(b" becomes "(uid=a\2a\28b)".
		return "(" + name + "=" + value.replace("\\", "\\5c").replace("*", "\\2a").replace("(", "\\28").replace(")", "\\29").replace("\0", "\\00") + ")";
	}

	private JSONObject send(String methodname, Object... params) {
		return wrapperCall(methodname, params);
	}

	public Map login(String user, String pwd) {
		return call("login", new Object[] { null, user, pwd });
	}

	public void logout(String sessionId) {
		call("logout", new Object[] { sessionId });
	}

	public Map getEmail(String login) {
		return ls("user", "mail", null, filter("uid", login));
	}

	public Map getFirstName(String userId) {
		return ls("user", "givenName", null, filter("uid", userId));
	}

	public Map getLastName(String userId) {
		return ls("user", "sn", null, filter("uid", userId));
	}

	public Map getUserCountry(String userId) {
		return ls("user", "c", null, filter("uid", userId));
	}

	public Map setUserCountry(String userId, String country) {
		return send("setfields", "user", userDN(userId), Map.of("user", Map.of("c", country)));
	}

	public Map getUserName(String email) {
		return ls("user", "uid", null, filter("mail", email));
	}

	public Map getGroupMembers(String group) {
		return ls("group", "memberUid", null, filter("cn", group));
	}

	public Map addUserToGroup(String group, String member) {
		return send("addvalues", "group", "cn=" + group + ",ou=groups," + ldapBaseRDN, Map.of("group", Map.of("memberUid", List.of(member))));
	}

	public Map removeUserFromGroup(String group, String member) {
		return send("delvalues", "group", "cn=" + group + ",ou=groups," + ldapBaseRDN, Map.of("group", Map.of("memberUid", List.of(member))));
	}

	public Map getUserGroups(String user) {
		return ls("group", "cn", null, filter("memberUid", user));
	}

	public Map createUser(String loginname, String first, String last, String email, String password, String password2, String country) {
		// Map.of throws NullPointerException on a null value, so every argument here must be
		// non-null; both passwords travel as a two-element list, as in resetUserPassword.
		return send("setfields", "user", null, Map.of("user", Map.of("uid", loginname, "givenName", first, "sn", last, "mail", email, "userPassword", List.of(password, password2), "c", country)));
	}

	public Map deleteUser(String loginname) {
		return send("delete", "user", userDN(loginname));
	}

	public Map resetUserPassword(String loginname, String password, String password2) {
		return send("setfields", "user", userDN(loginname), Map.of("user", Map.of("userPassword", List.of(password, password2))));
	}

	public Map lockUser(String loginname) {
		return send("lockUser", userDN(loginname), "lock");
	}

	public Map unlockUser(String loginname) {
		return send("lockUser", userDN(loginname), "unlock");
	}

	public Map ls(String type, Object attributes, String ou, String filter) {
		return send("ls", type, attributes, ou, filter);
	}

	public JSONObject wrapperCall(String methodname, Object[] params) {
		// send("delete", "user", dn) ends up with params [sessionId, "user", dn].
		return call(methodname, Stream.concat(Stream.of(sessionId), Arrays.stream(params)).toArray());
	}

	public Map getFields(String type, String objectDN, String tab) {
		return send("getfields", type, objectDN, tab);
	}

	public Map isUserNotInGroupAndOrgManager(String userId, String groupId, String orgRDN, String filter) {
		Map managers = (Map) ls("user", "uid", orgRDN + "," + ldapBaseRDN, filter).get("result");
		// True only when groupId is not among the values of the user's group lookup and userId is
		// among the values of the uid lookup under orgRDN. Both "result" entries are cast to Map.
		return Map.of("result", !((Map) getUserGroups(userId).get("result")).containsValue(groupId) && managers.containsValue(userId));
	}

	public JSONObject call(String methodname, Object[] params) {
		try {
			var connection = new URL(fdUrl).openConnection();
			connection.setDoOutput(true);
			// The body is {"method": ..., "params": [...], "id": 1}, and the id is always 1.
			// Arrays.asList allows the null that login passes, which Map.of would not.
			connection.getOutputStream().write(JSONValue.toJSONString(Map.of("method", methodname, "params", Arrays.asList(params), "id", 1)).getBytes("UTF-8"));
			return (JSONObject) JSONValue.parse(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
		} catch (IOException e) {
			// I/O failures are wrapped unchecked, so no public method has to declare IOException.
			throw new UncheckedIOException(e);
		}
	}

}
