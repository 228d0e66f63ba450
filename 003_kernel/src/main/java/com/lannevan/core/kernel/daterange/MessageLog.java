package com.lannevan.core.kernel.daterange;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.AbstractLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MessageLog.
 */
public class MessageLog extends AbstractLogger {
	
	/** The Constant MAX_MESSAGES. */
	public static final int MAX_MESSAGES = 2;
	
	/** The exceptions. */
	private final List<Exception> exceptions = new ArrayList<>();
	
	/** The messages. */
	private final List<String> messages = new ArrayList<>();
	
	/** The builder. */
	private StringBuilder builder;

	/**
	 * Instantiates a new message log.
	 *
	 * @param config the config
	 */
	public MessageLog(FlaggedDescriptor config) {
		super(config);
	}

	/* (non-Javadoc)
	 * @see com.lannevan.core.api.result.feedback.MessageHandler#addInfo(java.lang.String, java.lang.String)
	 */
	@Override
	public void info(String message, String template) {
		// ignored
	}

	/* (non-Javadoc)
	 * @see com.lannevan.core.api.result.feedback.MessageHandler#addError(java.lang.String, java.lang.String)
	 */
	@Override
	public void debug(String message, String template) {
		throw new IllegalArgumentException();
	}

	/**
	 * Not supported by this log.
	 *
	 * @param level the level
	 * @param message the message
	 */
	public void log(Severity level, String message) {
		throw new IllegalArgumentException();
	}
	
	/* (non-Javadoc)
	 * @see com.lannevan.core.api.result.feedback.MessageHandler#addException(java.lang.Exception, java.lang.String)
	 */
	@Override
	public void error(Exception ex, String message) {
		if (messages.size() < MAX_MESSAGES) {
			if (builder == null) {
				builder = new StringBuilder();
			} else {
				builder.append(" ");
			}
			builder.append(message);
		}
		exceptions.add(ex);
		messages.add(message);
	}
	
	/* (non-Javadoc)
	 * @see com.lannevan.core.api.result.feedback.MessageHandler#addHints(com.lannevan.core.api.model.ParseHints)
	 */
	@Override
	public void setSource(DataSource hints) {
		throw new IllegalArgumentException();
	}
	
	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText() {		
		return builder == null ? null : builder.toString();
	}

}
