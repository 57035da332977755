// Stand-in for the host class net.minecraft.client.renderer.texture.TextureAtlas: places each sprite asked for in the next 16x16 slot of a 256x256 atlas.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Any sprite name gets a slot when first asked for, and the seventeenth wraps to a new row; the
 * game's atlas holds only stitched sprites and gives the missing-texture sprite for other names.
 */
public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int SLOTS = 16;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int slot = sprites.size();
            float u0 = (slot % SLOTS) / (float) SLOTS;
            float v0 = (slot / SLOTS % SLOTS) / (float) SLOTS;
            return new TextureAtlasSprite(location, n, u0, u0 + 1.0F / SLOTS, v0, v0 + 1.0F / SLOTS);
        });
    }
}
