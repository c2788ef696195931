/*
 * Checks that ManagerClient hands out an instance of the class registered for an interface and,
 * after unregistering, falls back to a class named after the interface plus "Test". LoudGreeter is
 * registered by its class name and GreeterTest is the fallback. An interface with neither a
 * registration nor a Test class makes getManager throw IllegalArgumentException.
 */
package com.common.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagerClientTest {
    public interface Greeter {
        String greet(String name);
    }

    public static class LoudGreeter implements Greeter {
        public String greet(String name) {
            if (name == null) {
                throw new IllegalArgumentException("no name");
            }
            return "HELLO " + name;
        }
    }

    /** The fallback that ManagerClient finds by the interface's name plus "Test". */
    public static class GreeterTest implements Greeter {
        public String greet(String name) {
            return "test " + name;
        }
    }

    public interface Unknown {
    }

    @Test
    public void registeredImplementationIsHandedOutThenTheTestFallback() {
        ManagerClient.registerManager(Greeter.class, LoudGreeter.class.getName());
        Greeter greeter = ManagerClient.getManager(Greeter.class);
        assertEquals("HELLO ann", greeter.greet("ann"));
        try {
            // The null call shows that the handed-out object is the registered LoudGreeter: its
            // own exception and message reach the caller unchanged.
            greeter.greet(null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("no name", e.getMessage());
        }

        // After unregistering, the same call resolves to GreeterTest, so the answer is "test ann"
        // rather than "HELLO ann".
        ManagerClient.unregisterManager(Greeter.class);
        assertEquals("test ann", ManagerClient.getManager(Greeter.class).greet("ann"));
    }

    @Test
    public void noImplementationAndNoFallbackIsAnError() {
        try {
            ManagerClient.getManager(Unknown.class);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("miss Test class"));
        }
        // Even after a name that no class answers to is registered, getManager is expected to
        // throw.
        ManagerClient.registerManager(Unknown.class, "no.such.Impl");
        try {
            ManagerClient.getManager(Unknown.class);
            fail("a missing implementation is not registered");
        } catch (IllegalArgumentException expected) {
        }
    }
}
