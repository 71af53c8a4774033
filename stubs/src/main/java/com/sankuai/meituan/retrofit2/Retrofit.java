// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.kernel.net.NetInjector;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * Turns an interface of annotated methods into calls: each request passes the interceptors in
 * the order they were added, then the call factory sends it.
 */
public final class Retrofit {
    private final String baseUrl;
    private final RawCall.Factory callFactory;
    private final List<Converter.Factory> converterFactories;
    private final List<CallAdapter.Factory> adapterFactories;
    private final List<Interceptor> interceptors;
    private final String from;
    private final Map<Method, ServiceMethod> methodCache = new ConcurrentHashMap<>();

    private Retrofit(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.callFactory = builder.callFactory != null ? builder.callFactory : OkHttp3CallFactory.create(null);
        this.converterFactories = Collections.unmodifiableList(new ArrayList<>(builder.converterFactories));
        this.adapterFactories = Collections.unmodifiableList(new ArrayList<>(builder.adapterFactories));
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.from = builder.from;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public RawCall.Factory callFactory() {
        return callFactory;
    }

    List<Interceptor> interceptors() {
        return interceptors;
    }

    /**
     * A call for a ready-made request, with the raw body as result.
     */
    public Call<ResponseBody> newCall(Request request) {
        return new HttpCall<>(this, request, null, false);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        return loadServiceMethod(method).invoke(args != null ? args : new Object[0]);
                    }
                });
    }

    private ServiceMethod loadServiceMethod(Method method) {
        ServiceMethod serviceMethod = methodCache.get(method);
        if (serviceMethod == null) {
            serviceMethod = new ServiceMethod(this, method);
            methodCache.put(method, serviceMethod);
        }
        return serviceMethod;
    }

    CallAdapter<?, ?> callAdapter(Type returnType, Annotation[] annotations) {
        for (CallAdapter.Factory factory : adapterFactories) {
            CallAdapter<?, ?> adapter = factory.get(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("Could not locate call adapter for " + returnType);
    }

    Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Could not locate ResponseBody converter for " + type);
    }

    Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter = factory.requestBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Could not locate RequestBody converter for " + type);
    }

    public static final class Builder {
        private String baseUrl;
        private RawCall.Factory callFactory;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> adapterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();
        private String from;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder baseUrl(HttpUrl baseUrl) {
            this.baseUrl = baseUrl.toString();
            return this;
        }

        public Builder callFactory(RawCall.Factory factory) {
            this.callFactory = factory;
            return this;
        }

        /**
         * A factory chosen by name; every name sends with a default OkHttp client here.
         */
        public Builder callFactory(String name) {
            this.callFactory = OkHttp3CallFactory.create(null);
            return this;
        }

        /**
         * A factory over an OkHttp client that the injector sets up.
         */
        public Builder callFactoryWithInjector(NetInjector injector) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            if (injector != null) {
                injector.onOkHttpBuild(clientBuilder);
            }
            this.callFactory = OkHttp3CallFactory.create(clientBuilder.build());
            return this;
        }

        /**
         * The business tag of the calls.
         */
        public Builder from(String from) {
            this.from = from;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            adapterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addInterceptors(List<? extends Interceptor> list) {
            if (list != null) {
                interceptors.addAll(list);
            }
            return this;
        }

        public Retrofit build() {
            List<Converter.Factory> factories = new ArrayList<>(converterFactories);
            factories.add(0, new BuiltInConverters());
            converterFactories.clear();
            converterFactories.addAll(factories);
            return new Retrofit(this);
        }
    }
}
