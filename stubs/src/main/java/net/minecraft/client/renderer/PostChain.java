// Stand-in for the host class net.minecraft.client.renderer.PostChain: a loaded post-processing effect, known by its name, with its passes' program names.
package net.minecraft.client.renderer;

import java.util.List;

public class PostChain {
    private final String name;
    public final List<String> passes;

    public PostChain(String name, List<String> passes) {
        this.name = name;
        this.passes = passes;
    }

    public String getName() {
        return name;
    }
}
