// Stand-in for the host class net.neoforged.neoforge.client.event.InputEvent: posted for raw key input.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;
        /**
         * Stored, but this stub has no getScanCode getter, unlike NeoForge's InputEvent.Key.
         */
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() {
            return key;
        }

        /** GLFW_PRESS, GLFW_RELEASE or GLFW_REPEAT. */
        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }
    }
}
