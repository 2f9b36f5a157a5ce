/*
 * Declares the user and group operations that script code reaches through an injected component.
 * These cover logging in and out, reading or setting user attributes and managing group
 * membership. They also cover creating, deleting, locking and unlocking accounts, listing
 * directory entries, and two generic calls by method name. Results come back as raw maps, except
 * from the generic calls, which return JSON objects.
 */
package org.ow2.fd;

import java.util.Map;

import org.json.simple.JSONObject;
import org.xwiki.component.annotation.Role;

/**
 * The role annotation lets the component manager resolve an implementation of this interface for
 * injection, as the script service does.
 */
@Role
public interface UserManagement {

	Map login(String user, String pwd);

	void logout(String sessionId);

	Map getEmail(String login);

	Map getFirstName(String userId);

	Map getLastName(String userId);

	Map getUserCountry(String userId);

	Map setUserCountry(String userId, String country);

	Map getUserName(String email);

	Map getGroupMembers(String group);

	Map addUserToGroup(String group, String member);

	Map removeUserFromGroup(String group, String member);

	Map getUserGroups(String user);

	Map createUser(String loginname, String first, String last, String email, String password, String password2, String country);

	Map deleteUser(String loginname);

	Map resetUserPassword(String loginname, String password, String password2);

	Map lockUser(String loginname);

	Map unlockUser(String loginname);

	/**
	 * The attributes argument is typed as Object, so what shape it may take is left to the
	 * implementation.
	 */
	Map ls(String type, Object attributes, String ou, String filter);

	/**
	 * Both generic calls take a method name and its arguments as an array, and return JSON instead
	 * of a map.
	 */
	JSONObject wrapperCall(String methodname, Object[] params);

	Map getFields(String type, String objectDN, String tab);

	Map isUserNotInGroupAndOrgManager(String userId, String groupId, String orgRDN, String filter);

	JSONObject call(String methodname, Object[] params);

}
