package com.lannevan.core.service;

import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.d.KernelActivator;
import com.lannevan.core.local.bean.LocalActivator;
import com.lannevan.core.service.b.ServiceActivator;
import com.lannevan.core.shell.b.ShellActivator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.osgi.framework.BundleActivator;

/**
 * The whole program as Felix starts it, for the tests: the kernel, local, shell and service activators in order.
 */
public final class StartedProgram {

    /** Entries led by a date such as 2024-03-05 14:22:01, the layout of the tests' log files. */
    public static final SplitStrategy DATE_LED = SplitStrategy.factory()
            .lineSplit("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").disable()
            .datePattern("yyyy-MM-dd HH:mm:ss").setLocale(Locale.US).build();

    private static List<BundleActivator> activators;

    private StartedProgram() {
    }

    public static void start() throws Exception {
        activators = Arrays.asList(new KernelActivator(), new LocalActivator(), new ShellActivator(), new ServiceActivator());
        for (BundleActivator activator : activators) {
            activator.start(null);
        }
    }

    public static void stop() throws Exception {
        for (int i = activators.size() - 1; i >= 0; i--) {
            activators.get(i).stop(null);
        }
    }

    /** The entries of results, with each grouping entry replaced by the entries it holds. */
    public static List<ResultEntry> flatten(List<ResultEntry> results) {
        List<ResultEntry> flat = new ArrayList<>();
        for (ResultEntry entry : results) {
            if (entry instanceof GroupingEntry) {
                flat.addAll(flatten(((GroupingEntry) entry).getEntries()));
            } else {
                flat.add(entry);
            }
        }
        return flat;
    }
}
