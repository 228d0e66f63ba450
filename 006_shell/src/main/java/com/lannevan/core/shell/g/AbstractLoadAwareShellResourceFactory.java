/*
 * Wraps a delegate ShellFactory so that every exec session, channel or file system it opens is
 * counted against a per-data-source HostLoadGate obtained from HostLoadManager. Each open call
 * builds an anonymous SaturationAwareExecutor whose createResource forwards to getDelegate(). Its
 * execute method takes a gate slot under a fresh UUID name, opens the resource, wraps it in a
 * cglib proxy and marks the slot pending. The proxy's ResourceAwareInvocationHandler releases the
 * slot when a method whose name equals interceptedMethodName is called, and forwards every call to
 * the real session. Subclasses supply only the delegate and configure.
 */
package com.lannevan.core.shell.g;

import com.lannevan.core.api.execution.ApiFault;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.kernel.pool.HostLoadManager;
import com.lannevan.core.kernel.pool.HostLoadGate;
import com.lannevan.core.kernel.pool.PoolException;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.session.ShellChannel;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellFileSystem;
import com.lannevan.core.shell.session.ShellSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * @see {@link LoadAwareDetectingShellResourceFactory}
 * @see {@link LoadAwarePlainShellResourceFactory}
 */
abstract class AbstractLoadAwareShellResourceFactory implements ShellFactory {

    /**
     * Supplies the per-data-source gates and is injected by Spring, so the factory must be a
     * managed bean before any open call.
     */
    @Autowired
    private HostLoadManager hostLoadManager;

    @Override
    public ShellExecSession openExecSession(ShellDataSource dataSource, int connectTimeout, FlaggedDescriptor progressMonitor) {

        // The anonymous executor captures dataSource, connectTimeout and progressMonitor, so the
        // delegate call only happens inside execute, after the gate slot is taken.
        return new SaturationAwareExecutor<ShellExecSession>() {
            @Override
            public ShellExecSession createResource() {
                return getDelegate().openExecSession(dataSource, connectTimeout, progressMonitor);
            }
        }.execute(dataSource, progressMonitor);

    }

    @Override
    public ShellChannel openChannel(ShellDataSource dataSource, int connectTimeout, FlaggedDescriptor progressMonitor) {

        return new SaturationAwareExecutor<ShellChannel>() {
            @Override
            public ShellChannel createResource() {
                return getDelegate().openChannel(dataSource, connectTimeout, progressMonitor);
            }
        }.execute(dataSource, progressMonitor);

    }

    @Override
    public ShellFileSystem openFileSystem(ShellDataSource dataSource, int connectTimeout, FlaggedDescriptor progressMonitor) {

        return new SaturationAwareExecutor<ShellFileSystem>() {
            @Override
            public ShellFileSystem createResource() {
                return getDelegate().openFileSystem(dataSource, connectTimeout, progressMonitor);
            }
        }.execute(dataSource, progressMonitor);

    }

    @Override
    public void reset() {
        // Only the delegate is reset; gates held by HostLoadManager are left as they are.
        getDelegate().reset();
    }

    /**
     * Called on every open and on reset, so it must be non-null by the first call.
     */
    abstract ShellFactory getDelegate();

    /**
     * Template for one guarded open: execute owns all gate bookkeeping, and each anonymous
     * subclass only says how to create the raw resource.
     */
    private abstract class SaturationAwareExecutor<T extends ShellSession> {

        T execute(ShellDataSource dataSource, FlaggedDescriptor progressMonitor) {
            // Local copy of the shared static counter; it is written back incremented by one only
            // after a successful open and only when ShellDataSource.counter is nonzero, so every
            // exception path leaves it unchanged.
            int counter = SystemDetectingResourceFactory.counter;
            T resource;
            // The same random name labels the gate slot and the session, and the proxy later
            // passes session.getName() to release exactly that slot.
            String sessionName = UUID.randomUUID().toString();

            HostLoadGate loadTracker = hostLoadManager.getGate(dataSource);
            try {

                // Acquiring before createResource means a saturated gate stops the open before any
                // connection to the delegate is made.
                loadTracker.acquire(sessionName, progressMonitor);

                T rawResource = createResource();

                // The caller receives the proxy rather than the raw resource, so setName and
                // setSettings below already pass through the interceptor to the wrapped session.
                resource = wrapWithLoadTracking(rawResource, loadTracker);
                resource.setName(sessionName);
                resource.setSettings(progressMonitor);

                // Reached only once the resource is fully set up; if any earlier step throws, one
                // of the catch branches below decides what happens to the slot instead.
                loadTracker.markPending(sessionName);

            } catch (PoolException se) {
                // on saturation the tracker is left untouched
                throw se;
            } catch (ApiFault cfe) {
                // An ApiFault gives the slot taken by acquire a plain release before the fault is
                // rethrown.
                loadTracker.release(sessionName, progressMonitor);
                throw cfe;
            } catch (RuntimeException re) {
                // Any other runtime failure gives the slot up through releaseWithBackoff instead
                // of a plain release.
                loadTracker.releaseWithBackoff(sessionName, progressMonitor);
                throw re;
            }

            // bump the shared counter while the data source counter is set
            if (ShellDataSource.counter != 0) {
                counter++;
                SystemDetectingResourceFactory.counter = counter;
            }

            return resource;
        }

        /**
         * Called once per execute after the slot is acquired; the result must be non-null because
         * its getSessionType() chooses the proxy type.
         */
        abstract T createResource();

        ///////////////////////
        // Private Methods

        private T wrapWithLoadTracking(T rawResource, HostLoadGate loadTracker) {
            ResourceAwareInvocationHandler invocationHandler = new ResourceAwareInvocationHandler(rawResource, loadTracker);
            // cglib generates a proxy of the type reported by getSessionType() that routes every
            // call to the handler, so that type must be one cglib can proxy; the cast to T is
            // unchecked.
            return (T) Enhancer.create(rawResource.getSessionType(), invocationHandler);
        }

    }

    /**
     * Holds the real session and the gate its slot came from, both fixed at construction.
     */
    private static class ResourceAwareInvocationHandler implements MethodInterceptor {
        private final ShellSession session;
        private final HostLoadGate loadTracker;
        private final static String interceptedMethodName;

        // decodes the stored text with a rotating XOR key
        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 70;
                        break;
                    default:
                        key = 24;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            interceptedMethodName = new String(chars).intern();
        }

        private ResourceAwareInvocationHandler(ShellSession session, HostLoadGate loadTracker) {
            this.session = session;
            this.loadTracker = loadTracker;
        }

        @Override
        public Object intercept(Object o, Method method, Object[] objects, MethodProxy methodProxy) throws Throwable {
            try {
                try {
                    // The release runs before the call is forwarded, so the slot is freed even if
                    // that call then throws; matching is by name only, so every overload with that
                    // name releases too.
                    if (method.getName().equals(interceptedMethodName)) {
                        loadTracker.release(session.getName(), session.getSettings());
                    }
                } catch (RuntimeException ite) {
                    throw ite;
                }

                // Invoked on the real session, not on the proxy o, so the interceptor is not
                // entered a second time.
                return method.invoke(session, objects);

            } catch (InvocationTargetException ite) {
                // Unwraps the reflective wrapper so callers see the session's own exception, not
                // InvocationTargetException.
                throw ite.getTargetException();
            }
        }

    }
}
