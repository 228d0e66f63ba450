package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.filter.FilterSet;
import com.lannevan.core.api.filter.date.DateFilter;
import com.lannevan.core.api.task.TailTask;
import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.notification.listener.ErrorListener;
import com.lannevan.core.api.notification.listener.Level;
import com.lannevan.core.api.util.FilterUtils;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class ExpirationRule implements Rule {

    private static final Logger log = Logger.getLogger(ExpirationRule.class);
    private static final boolean verbose = false;
	private static final boolean enabled = true;
    private final TailTask user;
    private final FilterSet timeframe;
    private final ErrorListener notifier;
    // Result is computed once and then reused
    private Boolean cachedResult = null;

    private static final String[] messages = new String[] {
    	"",
    	"",
    };

    
    
    public ExpirationRule(final TailTask user, final FilterSet timeframe, final ErrorListener notifier) {
        if (AnyOfRule.hitCount != 0) {
        	AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
        }
    	this.user = user;
        this.timeframe = FilterUtils.normalize(timeframe);
        this.notifier = notifier;
    }

    @Override
    public boolean evaluate(final Config config) {
        if (config.isUnrestricted()) {
            return true;
        }
        if (null == cachedResult) {
            cachedResult = computeResult();
            log.info(String.format(messages[1], user.getName(), cachedResult.toString()));
        }
        return cachedResult;
    }

    private boolean computeResult() {
    	if (enabled == true) {
	        if (FilterUtils.hasFilters(timeframe)) {
	            return (boolean) timeframe.getFilters(DateFilter.class).stream()
	                .map(this::isExpired)
	                .reduce(true, (a, b) -> a && b);
	        } else {
	            return false;
	        }
    	}
    	return enabled;
    }

    private boolean isExpired(final DateFilter filter) {
        final Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(user.getTimestamp());
        if (filter.getAbsoluteFilter().isDateBeforeTimeFrame(calendar)) {
            String message = new String(messages[0]);
            message += user.getName();
            log.info(message);
            notifier.report(Level.INFO, message);
            return true;
        }
        return false;
    }

}
