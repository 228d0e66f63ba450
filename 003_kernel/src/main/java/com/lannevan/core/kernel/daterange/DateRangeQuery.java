package com.lannevan.core.kernel.daterange;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;

import java.util.Calendar;

/**
 * The Class DateRangeQuery.
 *
 * @param <D> the generic type
 */
class DateRangeQuery<D extends EntryHeader> {

	/** The source. */
	private final EntryDetector<D, ResultEntry> source;
	
	/** The log. */
	private final MessageLog log;
	
	/** The context. */
	private final EventLogger context;

	/** The item. */
	private final D item;

	/** The processor. */
	private BorderDateProcessor processor;
	
	/** The field name. */
	private String fieldName;
	
	/** The Constant LIMIT. */
	private static final long LIMIT = 64 * 1024;
	
	private static final String RESERVED_FIRST_TEXT;
	
	private static final String RESERVED_SECOND_TEXT;
	
	/** The messages. */
	private static final String[] messages;
	
	static {
		RESERVED_FIRST_TEXT = decode("");
		RESERVED_SECOND_TEXT = decode("");
		messages = new String[6];
		messages[0] = decode("");
		messages[1] = decode("");
		messages[2] = decode("");
		messages[3] = decode("");
		messages[4] = decode("");
		messages[5] = decode("");
	}

	/**
	 * Instantiates a new date range query.
	 *
	 * @param source the source
	 * @param item the item
	 * @param context the context
	 */
	DateRangeQuery(EntryDetector<D, ResultEntry> source, D item, EventLogger context) {
		this.source = source;
		this.item = item;
		this.context = context;
		this.log = new MessageLog(context.getContext());
	}

	/**
	 * Executes the query for lower border date calculation
	 * @return query result
	 */
	ResultEntry queryFrom() {
		processor = new BorderDateProcessor(BorderDateProcessor.Mode.FROM);
		fieldName = messages[2];
		return source.loadOne(item, LIMIT, log);
	}
	
	/**
	 * Executes the query for upper border date calculation
	 * @return query result
	 */
	ResultEntry queryTo() {
		processor = new BorderDateProcessor(BorderDateProcessor.Mode.TO);
		fieldName = messages[4];
		return source.refreshOne(item, LIMIT, log);
	}

	/**
	 * Process result of the query
	 * @param result	query result
	 * @return	calendar instance
	 */
	Calendar extractDate(ResultEntry result) {
		result.accept(processor);
		if (processor.getDate() == null) {
			reportError();
		}
		return processor.getDate();
	}

	private void reportError() {
		String header = buildMessage(messages[0]); 
		String details = buildMessage(messages[1]); 
		context.debug(header, details);
	}

	/**
	 * Builds user-friendly error message
	 * @param message	basic message 
	 * @return error message
	 */
	private String buildMessage(String message) {
		StringBuilder builder = new StringBuilder(message);
		if (log.getText() != null) {
			builder.append(detailMessage());
		} else {
			builder.append(simpleMessage());
		}
		return builder.toString();
	}

	/**
	 * Constructs detailed error message including the logged messages
	 * @return detailed error message
	 */
	private String detailMessage() {
		return String.format(messages[5], item.getName(), fieldName, processor.getDescription(), Integer.toString(2),
				log.getText());
	}

	/**
	 * Constructs user-friendly error message 
	 * @return user-friendly error message
	 */
	private String simpleMessage() {
		return String.format(messages[3], item.getName(), fieldName, processor.getDescription());
	}

	/**
	 * Reverses the character masking applied to stored text.
	 *
	 * @param text the masked text
	 * @return the plain text
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 26;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
