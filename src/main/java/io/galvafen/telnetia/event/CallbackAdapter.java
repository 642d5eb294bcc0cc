/*
 * Base implementation of BaseCallback in which success does nothing and failure messages go to the
 * logger, so subclasses override only the method they need.
 */
package io.galvafen.telnetia.event;

import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class CallbackAdapter<T> implements BaseCallback<T> {
    /**
     * The logger takes the runtime subclass's simple name, not this class's name.
     */
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    @Override
    public void onSuccess(T t) {

    }

    @Override
    public void onFailed(String error) {
        logger.d("error: " + error);
    }
}
