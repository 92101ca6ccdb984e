// Stand-in for Minecraft's chat component: plain text.
package net.minecraft.network.chat;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    /**
     * Returns a new component and leaves this one unchanged, whereas Minecraft's append changes
     * the component itself and returns it.
     */
    public Component append(Component other) {
        return new Component(text + other.text);
    }

    public String getString() {
        return text;
    }
}
