/*
 * Wraps the plain LocalStreamSource so that every reader or stream it opens holds a load slot on
 * the host gate for LocalDataSource until it is closed. Each open method hands a lambda to
 * readerWithLoad or streamWithLoad. That method tags the stream with a fresh UUID, acquires the
 * gate slot, builds the resource and wraps it in a cglib proxy. The proxy's interceptor releases
 * the slot under the same id when close is called. If building throws or yields null, the slot is
 * released at once instead.
 */
package com.lannevan.core.local.resource;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.kernel.pool.HostLoadGate;
import com.lannevan.core.kernel.pool.HostLoadManager;
import com.lannevan.core.local.file.LocalDataSource;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.resource.qualifier.LocalResourceFactoryBean;
import com.lannevan.core.local.resource.qualifier.ResourceFactoryMode;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.UUID;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@LocalResourceFactoryBean(mode = ResourceFactoryMode.LOAD_AWARE)
public class LoadAwareLocalResourceFactory implements LocalStreamSource {

    /**
     * Lets the open lambdas throw IOException, which java.util.function.Supplier would not allow.
     */
    private interface ResourceBuilder<T> {
        T build() throws IOException;
    }

    @Autowired
    private HostLoadManager hostLoadManager;

    /**
     * Qualified PLAIN so the delegate is the bean marked PLAIN rather than this LOAD_AWARE one.
     */
    @Autowired
    @LocalResourceFactoryBean(mode = ResourceFactoryMode.PLAIN)
    private LocalStreamSource factory;

    @Override
    public Reader openReader(LocalFilePath path, ByteRange options, FlaggedDescriptor callback) throws IOException {
        return readerWithLoad(() -> factory.openReader(path, options, callback), callback);
    }

    @Override
    public Reader openReader(LocalFilePath path, FlaggedDescriptor callback) throws IOException {
        return readerWithLoad(() -> factory.openReader(path, callback), callback);
    }

    @Override
    public InputStream openStream(LocalFilePath path, ByteRange options, FlaggedDescriptor callback) throws IOException {
        return streamWithLoad(() -> factory.openStream(path, options, callback), callback);
    }

    @Override
    public InputStream openStream(LocalFilePath path, FlaggedDescriptor callback) throws IOException {
        return streamWithLoad(() -> factory.openStream(path, callback), callback);
    }

    private Reader readerWithLoad(ResourceBuilder<Reader> builder, FlaggedDescriptor callback) throws IOException {
        // The random id pairs this acquire with its release, whether that release comes from the
        // finally block or from close on the proxy.
        String streamId = UUID.randomUUID().toString();
        HostLoadGate loadHandle = hostLoadManager.getGate(LocalDataSource.getInstance());
        // The slot is taken before the resource is built, so opening the resource already counts
        // against the host load.
        loadHandle.acquire(streamId, callback);
        Reader proxy = null;
        try {
            proxy = createProxy(builder.build(), streamId, loadHandle, callback);
            return proxy;
        } finally {
            // without a proxy nothing would release the slot later
            if (proxy == null) {
                loadHandle.release(streamId, callback);
            }
        }
    }

    /**
     * Same acquire, build, wrap and release-on-failure steps as readerWithLoad, typed for byte
     * streams.
     */
    private InputStream streamWithLoad(ResourceBuilder<InputStream> builder, FlaggedDescriptor callback) throws IOException {
        String streamId = UUID.randomUUID().toString();
        HostLoadGate loadHandle = hostLoadManager.getGate(LocalDataSource.getInstance());
        loadHandle.acquire(streamId, callback);
        InputStream proxy = null;
        try {
            proxy = createProxy(builder.build(), streamId, loadHandle, callback);
            return proxy;
        } finally {
            if (proxy == null) {
                loadHandle.release(streamId, callback);
            }
        }
    }

    private <T> T createProxy(T delegate, String streamId, HostLoadGate loadHandle, FlaggedDescriptor callback) {
        // A null delegate gives a null proxy, which makes the caller release the slot and return
        // null.
        if (delegate != null) {
            Enhancer enhancer = new Enhancer();
            // Anything that is not a Reader is proxied as an InputStream.
            enhancer.setSuperclass(delegate instanceof Reader ? Reader.class : InputStream.class);
            enhancer.setCallback(new ResourceAwareInterceptor<T>(delegate, streamId, loadHandle, callback));
            return (T) enhancer.create();
        }
        return null;
    }

    private class ResourceAwareInterceptor<T> implements MethodInterceptor {

        /**
         * Matched by name alone, so any method named close triggers the release.
         */
        private static final String targetMethodName = "close";

        private final T target;
        private final String id;
        private final HostLoadGate loadHandle;
        private final FlaggedDescriptor callback;

        public ResourceAwareInterceptor(T target, String id, HostLoadGate loadHandle, FlaggedDescriptor callback) {
            this.target = target;
            this.id = id;
            this.loadHandle = loadHandle;
            this.callback = callback;
        }

        @Override
        public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
            // releases the load slot when the watched method is called, then delegates
            if (method.getName().equals(targetMethodName)) {
                // Releasing before delegating frees the slot even when the target's close throws.
                loadHandle.release(id, callback);
            }
            // Calls go by reflection to the wrapped target, not to the proxy's superclass, so the
            // proxy subclass holds no data of its own.
            return method.invoke(target, args);
        }
    }
}
