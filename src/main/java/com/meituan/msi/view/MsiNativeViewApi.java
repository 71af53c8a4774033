package com.meituan.msi.view;

/**
 * An API that creates native views; the dispatcher hands it the container's view host and page
 * view before each call.
 */
public interface MsiNativeViewApi {
    void setViewHost(ContainerViewHost viewHost);

    void setViewContext(ViewContext viewContext);
}
