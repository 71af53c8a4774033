// Stand-in for the China Unicom one-key login SDK: result callback (a = success, b = failure).
package com.ztuni;

public interface b_2<T> {
    void a(T response);

    void b(d_2 response);
}
