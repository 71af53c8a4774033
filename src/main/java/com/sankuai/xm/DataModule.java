/*
 * Plugs the data-message module into the base module lifecycle as a lazily created singleton that
 * declares the login component as its dependency. During connection-related observer setup it
 * prepares DataMessageProcessor and registers a DataMessageObserver on it. During async init it
 * starts that processor only if a user is logged in. The database and sync init stages do nothing.
 */
package com.sankuai.xm;

import com.sankuai.xm.base.InitStage;
import com.sankuai.xm.base.init.BaseComponent;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.data.DataMessageObserver;
import com.sankuai.xm.login.LoginInitializer;
import com.sankuai.xm.login.LoginManager;

import java.util.List;

public class DataModule extends BaseModule {

    public static volatile DataModule instance;

    public static DataModule getInstance() {
        if (instance == null) {
            synchronized (DataModule.class) {
                if (instance == null) {
                    instance = new DataModule();
                }
            }
        }
        // Runs on every access, not only after creation, so initialisation is requested each time
        // the instance is fetched.
        instance.ensureInit();
        return instance;
    }

    @Override
    public void onDatabaseInit(InitStage initStage) {

    }

    @Override
    public void onAsyncInit(InitStage initStage) {
        if (LoginManager.get().isLoggedIn()) {
            DataMessageProcessor.getInstance().start();
        }
    }

    @Override
    public void onConnectionRelatedObserverInit(InitStage initStage) {
        DataMessageProcessor.getInstance().prepare();
        DataMessageProcessor.getInstance().registerObserver(new DataMessageObserver());
    }

    @Override
    public void onSyncInit(InitStage initStage) {

    }

    public DataModule() {
        super(LoginInitializer.proxy());
    }

    @Override
    public List<BaseComponent> getDependOn() {
        return CollectionUtils.asList(new BaseComponent[]{LoginManager.get()});
    }

    @Override
    public String getTag() {
        return "IMData";
    }
}
