/*
 * Holds the token, token secret and user id copied from a twitter4j AccessToken. With its no-arg
 * constructor and setters it can be serialized or rebuilt as a plain bean, without keeping the
 * AccessToken object itself.
 */
package hiro.yoshioka.sql.twitter;

import java.io.Serializable;

import twitter4j.auth.AccessToken;

/**
 * Twitterのアクセストークン(OAuth)です。接続定義に保存されます。
 */
public class WolfAccessToken implements Serializable {
	private static final long serialVersionUID = -3357166325611203518L;

	private String token;
	private String tokenSecret;
	/**
	 * The id of the account that the token was issued for.
	 */
	private long userId;

	public WolfAccessToken() {
	}

	public WolfAccessToken(AccessToken accessToken) {
		this.token = accessToken.getToken();
		this.tokenSecret = accessToken.getTokenSecret();
		this.userId = accessToken.getUserId();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
