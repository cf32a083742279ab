package ZenriRel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Calls methods of an object known only at run time: each bound method sits in a numbered slot.
public class ReflectiveProxy {
    private final Object target;
    private final Method[] methods;

    public ReflectiveProxy(Object target, int methodCount) {
        this.target = target;
        this.methods = new Method[methodCount];
    }

    protected void bindMethod(int slot, String name, Class[] parameterTypes) throws NoSuchMethodException {
        if (target == null) {
            throw new NoSuchMethodException(name);
        }
        Method m = target.getClass().getMethod(name, parameterTypes);
        m.setAccessible(true);
        methods[slot] = m;
    }

    protected Object invoke(int slot, Object[] args) throws Exception {
        Method m = methods[slot];
        if (m == null) {
            throw new IllegalStateException("No method is bound to slot " + slot + ".");
        }
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }
}
