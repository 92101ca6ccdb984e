// Stand-in for Minecraft's namespaced id ("namespace:path"; no namespace means minecraft).
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public ResourceLocation {
        // A bad id throws IllegalArgumentException here, whereas Minecraft throws
        // ResourceLocationException.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
    }

    public static ResourceLocation parse(String id) {
        int sep = id.indexOf(':');
        return sep < 0 ? new ResourceLocation("minecraft", id)
                : new ResourceLocation(id.substring(0, sep), id.substring(sep + 1));
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
