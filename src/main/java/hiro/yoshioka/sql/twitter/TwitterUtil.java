/*
 * Gets an OAuth access token by the PIN flow. It builds a fresh Twitter instance with consumer
 * credentials read from Messages, gets a request token, and opens its authorization URL in the
 * system browser. It then asks for the PIN in a dialog and exchanges the PIN for an access token,
 * wrapped as a WolfAccessToken.
 */
package hiro.yoshioka.sql.twitter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class TwitterUtil {
	protected static Log fLogger = LogFactory.getLog(TwitterUtil.class);

	/**
	 * OAuth(PIN方式)でアクセストークンを取得します。<br>
	 * 認可ページをブラウザで開き、利用者が許可後に表示されるPINを入力します。
	 * 
	 * @return 取得したトークン。入力がキャンセルされた場合はnull
	 */
	public static WolfAccessToken getAccessTokenAtAuthorizationSite(Shell shell) throws TwitterException {
		// A new instance on each call means no consumer setting or token is shared between
		// attempts.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(Messages.getString("TwitterSQL.ConsumerKey"), //$NON-NLS-1$
				Messages.getString("TwitterSQL.ConsumerSecret")); //$NON-NLS-1$
		RequestToken requestToken = twitter.getOAuthRequestToken();
		fLogger.info("authorization URL " + requestToken.getAuthorizationURL());
		// Program.launch opens the URL with the platform's default handler; its boolean result is
		// not checked.
		Program.launch(requestToken.getAuthorizationURL());

		InputDialog dialog = new InputDialog(shell, "Twitter OAuth",
				"Authorize this application in the browser, then enter the PIN shown there.", "", null);
		// Cancelling, or entering only blanks, returns null without asking for a token.
		if (dialog.open() != Window.OK || dialog.getValue().trim().length() == 0) {
			return null;
		}
		// The trimmed PIN is exchanged; a rejected PIN surfaces as the TwitterException declared
		// by the method.
		return new WolfAccessToken(twitter.getOAuthAccessToken(requestToken, dialog.getValue().trim()));
	}
}
