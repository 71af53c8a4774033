package com.sankuai.meituan.serviceloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.network.GetNetworkStatusAPI;
import com.sankuai.meituan.ipredownload.IPreDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Lookups through the registry table, under the names the tree calls them by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLoaderTest {

    @Test
    public void registeredImplementationIsCreatedUnderItsKey() {
        List<IMsiApi> apis = ServiceLoader.h(IMsiApi.class, "network.status");
        assertEquals(1, apis.size());
        assertTrue(apis.get(0) instanceof GetNetworkStatusAPI);
        // Without a key every implementation of the interface is created (those present in the app).
        assertTrue(ServiceLoader.newInstances(IMsiApi.class, null).size() > 1);
    }

    @Test
    public void absentImplementationGivesNoInstanceAndIsReported() {
        final List<Throwable> errors = new ArrayList<>();
        ServiceLoader.init(RuntimeEnvironment.getApplication(), errors::add);
        assertTrue(ServiceLoader.isInitialized());

        // "mrn" is registered for IPreDownload, but its container is not part of this app.
        List<IPreDownload> found = ServiceLoader.load(IPreDownload.class, "mrn");
        assertTrue(found.isEmpty());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).getMessage().contains("MRNPreDownload"));

        // An unregistered key finds nothing and reports nothing.
        assertTrue(ServiceLoader.h(IPreDownload.class, "unknown").isEmpty());
        assertEquals(1, errors.size());
        assertEquals(3, ServiceLoader.k().get(IPreDownload.class.getName()).size());
    }
}
