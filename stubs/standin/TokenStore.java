/*
 * Stand-in: part of the replacement servers under stubs/standin. The backend stand-in issues IM
 * tokens here and the IM server stand-in checks logins against them.
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TokenStore {

	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	/**
	 * @return a new token for the user; it replaces the one issued before
	 */
	public String issue(String userId) {
		String token = UUID.randomUUID().toString();
		tokens.put(userId, token);
		return token;
	}

	public boolean check(String userId, String token) {
		return token != null && token.equals(tokens.get(userId));
	}
}
