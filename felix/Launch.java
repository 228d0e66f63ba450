// The host's part of the start: embeds Apache Felix, installs the six bundles and starts them in order
// (kernel, local, shell, service; api and core are library bundles), then prints each bundle's state.
// Run by felix/start.sh; the libraries the bundles use come from this program's class path.

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * Embeds a Felix framework with its cache under target/felix-cache and installs whichever BUNDLES
 * jars exist. It then visits every installed bundle, starting those that declare an activator and
 * only resolving the rest. Afterwards it prints each bundle's id, symbolic name and state and,
 * unless the first argument is --stay, stops the framework and exits.
 */
public class Launch {

    /**
     * Each entry is a path relative to the working directory; appending -1.0.0.jar gives the jar
     * file.
     */
    static final String[] BUNDLES = { "002_api/target/api", "003_kernel/target/kernel", "004_local/target/local",
            "006_shell/target/shell", "001_core/target/core", "005_service/target/service" };

    /**
     * Packages matching these patterns are loaded from the parent loader without being imported,
     * so bundles can use the class path's libraries.
     */
    static final String LIBRARIES = "javax.*,sun.*,com.sun.*,org.w3c.*,org.xml.*,org.springframework.*,org.apache.log4j,"
            + "org.apache.log4j.*,com.google.*,org.apache.commons.*,net.sf.cglib.*,org.objectweb.asm.*,org.glassfish.*,"
            + "org.checkerframework.*,lombok.*";

    public static void main(String[] args) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("org.osgi.framework.storage", "target/felix-cache");
        // With onFirstInit, the cache is wiped the first time the framework is initialised in this
        // process, so bundles from an earlier run are not reused.
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        config.put("org.osgi.framework.bundle.parent", "app");
        config.put("org.osgi.framework.bootdelegation", LIBRARIES);
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        for (String name : BUNDLES) {
            File jar = new File(name + "-1.0.0.jar");
            // A missing jar is skipped silently and does not stop the launch.
            if (jar.isFile()) {
                framework.getBundleContext().installBundle(jar.toURI().toString());
            }
        }
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            // Bundle 0 is the system bundle, which is already running.
            if (bundle.getBundleId() != 0 && bundle.getHeaders().get("Bundle-Activator") != null) {
                try {
                    bundle.start();
                } catch (Exception e) {
                    System.out.println(bundle.getSymbolicName() + " failed to start: " + e);
                    // Prints the whole cause chain, because the first exception often only wraps
                    // the real error.
                    for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                        System.out.println("  caused by: " + cause);
                    }
                }
            } else if (bundle.getBundleId() != 0) {
                // Resolving makes library bundles export their packages even though nothing starts
                // them.
                framework.adapt(org.osgi.framework.wiring.FrameworkWiring.class).resolveBundles(java.util.List.of(bundle));
            }
        }
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            System.out.println(bundle.getBundleId() + " " + bundle.getSymbolicName() + " " + state(bundle.getState()));
        }
        if (args.length == 0 || !args[0].equals("--stay")) {
            framework.stop();
            // Waits up to ten seconds for shutdown before forcing the exit.
            framework.waitForStop(10000);
            System.exit(0);
        }
    }

    static String state(int state) {
        switch (state) {
            case Bundle.ACTIVE: return "ACTIVE";
            case Bundle.RESOLVED: return "RESOLVED";
            case Bundle.INSTALLED: return "INSTALLED";
            case Bundle.STARTING: return "STARTING";
            case Bundle.STOPPING: return "STOPPING";
            // Also covers any state value not listed above.
            default: return "UNINSTALLED";
        }
    }
}
