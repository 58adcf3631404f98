package app.component;

import org.greenrobot.eventbus.SubscriberMethod;

/**
 * Supplies the subscriber methods a component handles, its class and a delegate.
 */
public interface Component {

    public SubscriberMethod[] getSubscriberMethods();

    public Class<?> getComponentClass();

    Component getDelegate();
}
