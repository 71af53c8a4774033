// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * One annotated interface method: builds its request from the arguments and adapts the call.
 */
final class ServiceMethod {
    private final Retrofit retrofit;
    private final Method method;
    private final String httpMethod;
    private final String relativeUrl;
    private final boolean formEncoded;
    private final Annotation[][] parameterAnnotations;
    private final Type[] parameterTypes;
    private final CallAdapter<Object, ?> callAdapter;
    private final Type responseType;
    private final Converter<ResponseBody, ?> responseConverter;

    @SuppressWarnings("unchecked")
    ServiceMethod(Retrofit retrofit, Method method) {
        this.retrofit = retrofit;
        this.method = method;
        String verb = null;
        String path = null;
        boolean form = false;
        for (Annotation annotation : method.getAnnotations()) {
            if (annotation instanceof GET) {
                verb = "GET";
                path = ((GET) annotation).value();
            } else if (annotation instanceof POST) {
                verb = "POST";
                path = ((POST) annotation).value();
            } else if (annotation instanceof FormUrlEncoded) {
                form = true;
            }
        }
        if (verb == null) {
            throw new IllegalArgumentException("HTTP method annotation is required: " + method);
        }
        this.httpMethod = verb;
        this.relativeUrl = path;
        this.formEncoded = form;
        this.parameterAnnotations = method.getParameterAnnotations();
        this.parameterTypes = method.getGenericParameterTypes();

        Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType && ((ParameterizedType) returnType).getRawType() == Call.class) {
            this.callAdapter = null;
            this.responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        } else {
            this.callAdapter = (CallAdapter<Object, ?>) retrofit.callAdapter(returnType, method.getAnnotations());
            this.responseType = callAdapter.responseType();
        }
        this.responseConverter = retrofit.responseBodyConverter(responseType, method.getAnnotations());
    }

    Object invoke(Object[] args) throws Exception {
        Request request = toRequest(args);
        HttpCall<Object> call = new HttpCall<>(retrofit, request, (Converter<ResponseBody, Object>) responseConverter, true);
        return callAdapter == null ? call : callAdapter.adapt(call);
    }

    @SuppressWarnings("unchecked")
    private Request toRequest(Object[] args) throws Exception {
        HttpUrl base = HttpUrl.parse(retrofit.baseUrl());
        if (base == null) {
            throw new IllegalArgumentException("Illegal base URL: " + retrofit.baseUrl());
        }
        String relative = relativeUrl;
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Url && args[i] != null) {
                    relative = String.valueOf(args[i]);
                }
            }
        }
        HttpUrl resolved = relative == null || relative.isEmpty() ? base : base.resolve(relative);
        if (resolved == null) {
            throw new IllegalArgumentException("Illegal URL: " + base + relative);
        }
        HttpUrl.Builder urlBuilder = resolved.newBuilder();
        Request.Builder builder = new Request.Builder().method(httpMethod);
        StringBuilder form = formEncoded ? new StringBuilder() : null;
        RequestBody body = null;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Query) {
                    if (arg != null) {
                        urlBuilder.addQueryParameter(((Query) annotation).value(), String.valueOf(arg));
                    }
                } else if (annotation instanceof QueryMap) {
                    if (arg != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                            if (entry.getKey() != null && entry.getValue() != null) {
                                urlBuilder.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                } else if (annotation instanceof Header) {
                    if (arg != null) {
                        builder.addHeader(((Header) annotation).value(), String.valueOf(arg));
                    }
                } else if (annotation instanceof HeaderMap) {
                    if (arg != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                            if (entry.getKey() != null && entry.getValue() != null) {
                                builder.addHeader(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                } else if (annotation instanceof FieldMap) {
                    if (arg != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                            if (entry.getKey() == null || entry.getValue() == null) {
                                continue;
                            }
                            if (form.length() > 0) {
                                form.append('&');
                            }
                            form.append(encode(String.valueOf(entry.getKey()))).append('=')
                                    .append(encode(String.valueOf(entry.getValue())));
                        }
                    }
                } else if (annotation instanceof Body) {
                    if (arg == null) {
                        throw new IllegalArgumentException("Body parameter value must not be null.");
                    }
                    Converter<Object, RequestBody> converter = (Converter<Object, RequestBody>) retrofit
                            .requestBodyConverter(parameterTypes[i], parameterAnnotations[i]);
                    body = converter.convert(arg);
                }
            }
        }
        if (form != null) {
            body = RequestBodies.create(form.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
        }
        return builder.url(urlBuilder.build().toString()).body(body).build();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
