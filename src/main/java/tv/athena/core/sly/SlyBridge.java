package tv.athena.core.sly;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.athena.annotation.MessageBinding;

/**
 * Routes posted messages to subscribers. A subscriber of class X is served by the handler class
 * {@code X$$SlyBinder} (constructor (X, SlyBridge)) when one exists for X or a superclass;
 * otherwise by its methods annotated with {@link MessageBinding}, each taking one message type.
 */
public class SlyBridge {

    private static final String TAG = "SlyBridge";

    /** One message type a handler takes, and how it is delivered. */
    public static class IMessage {
        public final Class<?> messageClass;
        /** Delivered on the main thread. */
        public final boolean mainThread;
        /** When not on the main thread: delivered at once on the posting thread. */
        public final boolean sync;
        /** Delay in ms before an asynchronous delivery. */
        public final long delay;

        public IMessage(Class<?> messageClass, boolean mainThread, boolean sync, long delay) {
            this.messageClass = messageClass;
            this.mainThread = mainThread;
            this.sync = sync;
            this.delay = delay;
        }
    }

    /** Handler of one subscriber; the posted message arrives as {@code message.obj}. */
    public interface IMessageHandler {
        ArrayList<IMessage> messages();

        void handlerMessage(Message message);
    }

    private final Map<Object, IMessageHandler> handlers = new IdentityHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService background;

    public void subscribe(Object observer) {
        synchronized (handlers) {
            if (handlers.containsKey(observer)) {
                return;
            }
        }
        IMessageHandler handler = createHandler(observer);
        if (handler == null) {
            Log.w(TAG, "no message handler in " + observer.getClass().getName());
            return;
        }
        synchronized (handlers) {
            handlers.put(observer, handler);
        }
    }

    public void unSubscribe(Object observer) {
        synchronized (handlers) {
            handlers.remove(observer);
        }
    }

    public void sendMessage(Object message) {
        List<IMessageHandler> targets;
        synchronized (handlers) {
            targets = new ArrayList<>(handlers.values());
        }
        for (IMessageHandler handler : targets) {
            // One delivery per handler: its handlerMessage dispatches to every method taking the type.
            for (IMessage type : handler.messages()) {
                if (type.messageClass.isInstance(message)) {
                    deliver(handler, type, message);
                    break;
                }
            }
        }
    }

    private void deliver(IMessageHandler handler, IMessage type, Object message) {
        Runnable task = () -> {
            Message msg = Message.obtain();
            msg.obj = message;
            handler.handlerMessage(msg);
        };
        if (type.mainThread) {
            mainHandler.postDelayed(task, type.delay);
        } else if (type.sync) {
            task.run();
        } else {
            backgroundExecutor().schedule(task, type.delay, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized ScheduledExecutorService backgroundExecutor() {
        if (background == null) {
            background = Executors.newSingleThreadScheduledExecutor();
        }
        return background;
    }

    private IMessageHandler createHandler(Object observer) {
        for (Class<?> c = observer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Class<?> binder;
            try {
                binder = Class.forName(c.getName() + "$$SlyBinder", true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                for (Constructor<?> constructor : binder.getConstructors()) {
                    Class<?>[] params = constructor.getParameterTypes();
                    if (params.length == 2 && params[0].isInstance(observer) && params[1] == SlyBridge.class) {
                        return (IMessageHandler) constructor.newInstance(observer, this);
                    }
                }
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "cannot create " + binder.getName(), e);
            }
        }
        AnnotatedMethodHandler handler = new AnnotatedMethodHandler(observer);
        return handler.messages().isEmpty() ? null : handler;
    }

    /** Handler built from the {@link MessageBinding} methods of the subscriber and its superclasses. */
    private static final class AnnotatedMethodHandler implements IMessageHandler {
        private final Object target;
        private final List<Method> methods = new ArrayList<>();
        private final ArrayList<IMessage> messages = new ArrayList<>();

        AnnotatedMethodHandler(Object target) {
            this.target = target;
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    MessageBinding binding = method.getAnnotation(MessageBinding.class);
                    if (binding == null || method.getParameterTypes().length != 1 || isOverridden(method)) {
                        continue;
                    }
                    method.setAccessible(true);
                    methods.add(method);
                    // Scheduler 0, the default, is the main thread; any other value a background thread.
                    messages.add(new IMessage(method.getParameterTypes()[0], binding.scheduler() == 0, false, binding.delay()));
                }
            }
        }

        /** True when a subclass method already added overrides this one. */
        private boolean isOverridden(Method method) {
            for (Method added : methods) {
                if (added.getName().equals(method.getName())
                        && added.getParameterTypes()[0] == method.getParameterTypes()[0]) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public ArrayList<IMessage> messages() {
            return messages;
        }

        @Override
        public void handlerMessage(Message message) {
            for (Method method : methods) {
                if (method.getParameterTypes()[0].isInstance(message.obj)) {
                    try {
                        method.invoke(target, message.obj);
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, "cannot deliver to " + method, e);
                    }
                }
            }
        }
    }
}
