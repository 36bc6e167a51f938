/*
 * Wraps one regex capture group as an IToken, keeping its character offsets and matched text.
 */
package hiro.yoshioka.ast.sql.mongo;

import hiro.yoshioka.ast.sql.IToken;

import java.util.regex.Matcher;

public class MongoToken implements IToken {

	/**
	 * Offsets into the matcher's input; end is exclusive, so end minus start equals the image
	 * length.
	 */
	public int start;
	public int end;
	public String image;

	public MongoToken next;
	public IToken specialToken;



	/**
	 * The matcher must already have matched, or these calls throw IllegalStateException; if the
	 * group took no part in the match, start and end are -1 and image is null.
	 */
	public MongoToken(Matcher matcher,int group){
		this.start = matcher.start(group);
		this.end = matcher.end(group);
		this.image = matcher.group(group);
	}

	@Override
	public String toString() {
		return image;
	}


	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public String getImage() {
		return image;
	}


	/**
	 * Kind and every line and column value are fixed at zero, so only getStart and getEnd carry
	 * position.
	 */
	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public int getBeginLine() {
		return 0;
	}

	@Override
	public int getBeginColumn() {
		return 0;
	}

	@Override
	public int getEndLine() {
		return 0;
	}

	@Override
	public int getEndColumn() {
		return 0;
	}

	@Override
	public IToken getNext() {
		return null;
	}
	@Override
	public IToken getSpecialToken() {
		return null;
	}
	@Override
	public void setSpecialToken(IToken specialToken) {

	}
}
