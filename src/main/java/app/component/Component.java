package app.component;

import app.cache.SupportedFormat;

/**
 * Supplies the formats a component handles, its class and a delegate.
 */
public interface Component {

    public SupportedFormat[] getSupportedFormats();

    public Class<?> getComponentClass();

    Component getDelegate();
}
