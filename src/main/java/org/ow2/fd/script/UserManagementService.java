/*
 * Exposes the user-management operations to XWiki scripts under the name "fusiondirectory" and
 * forwards each call unchanged to a UserManagement held in one field. That field starts as the
 * component the container injects. Calling init swaps it for a UserManagementImpl built from a
 * server URL, admin credentials and two LDAP names, so every later call goes to that new object.
 * Because the service is a singleton, the swap is seen by every script that uses the service, not
 * just the caller of init.
 */
package org.ow2.fd.script;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.json.simple.JSONObject;
import org.ow2.fd.UserManagement;
import org.ow2.fd.internal.UserManagementImpl;
import org.xwiki.component.annotation.Component;
import org.xwiki.script.service.ScriptService;

@Component
@Named("fusiondirectory")
@Singleton
@SuppressWarnings("rawtypes")
public class UserManagementService implements ScriptService {

	/**
	 * This field is the service's only state and decides where every forwarded call lands; init
	 * overwrites it.
	 */
	@Inject
	private UserManagement um;

	public Map login(String user, String pwd) {
		return um.login(user, pwd);

	}

	public void logout(String sessionId) {
		um.logout(sessionId);
	}

	/**
	 * If the constructor throws, the exception reaches the script and the field keeps its previous
	 * value, since the assignment never runs.
	 */
	public void init(String fdUrl, String admin, String adminPwd, String ldapBaseRDN, String ldapUserRDN) throws Exception {
		this.um = new UserManagementImpl(fdUrl, admin, adminPwd, ldapBaseRDN, ldapUserRDN);
	}

	public Map getEmail(String login) {
		return um.getEmail(login);
	}

	public Map getFirstName(String userId) {
		return um.getFirstName(userId);
	}

	public Map getLastName(String userId) {
		return um.getLastName(userId);
	}

	public Map getUserCountry(String userId) {
		return um.getUserCountry(userId);
	}

	public Map setUserCountry(String userId, String country) {
		return um.setUserCountry(userId, country);
	}

	public Map getUserName(String email) {
		return um.getUserName(email);
	}

	public Map getGroupMembers(String group) {
		return um.getGroupMembers(group);
	}

	public Map addUserToGroup(String group, String member) {
		return um.addUserToGroup(group, member);
	}

	public Map removeUserFromGroup(String group, String member) {
		return um.removeUserFromGroup(group, member);
	}

	public Map getUserGroups(String user) {
		return um.getUserGroups(user);
	}

	public Map createUser(String loginname, String first, String last, String email, String password, String password2, String country) {
		return um.createUser(loginname, first, last, email, password, password2, country);
	}

	public Map deleteUser(String loginname) {
		return um.deleteUser(loginname);
	}

	public Map resetUserPassword(String loginname, String password, String password2) {
		return um.resetUserPassword(loginname, password, password2);
	}

	public Map lockUser(String loginname) {
		return um.lockUser(loginname);
	}

	public Map unlockUser(String loginname) {
		return um.unlockUser(loginname);
	}

	/**
	 * The attributes value is handed through untouched as an Object.
	 */
	public Map ls(String type, Object attributes, String ou, String filter) {
		return um.ls(type, attributes, ou, filter);
	}

	public JSONObject wrapperCall(String methodname, Object[] params) {
		return um.wrapperCall(methodname, params);
	}

	public Map getFields(String type, String objectDN, String tab) {
		return um.getFields(type, objectDN, tab);
	}

	public Map isUserNotInGroupAndOrgManager(String userId, String groupId, String orgRDN, String filter) {
		return um.isUserNotInGroupAndOrgManager(userId, groupId, orgRDN, filter);

	}

	/**
	 * Like wrapperCall, this passes the method name and argument array straight through and
	 * returns the JSON result as is.
	 */
	public JSONObject call(String methodname, Object[] params) {
		return um.call(methodname, params);
	}
}
