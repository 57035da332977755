// Stand-in host: loads the mod as NeoForge does (mods.toml, @Mod class, @EventBusSubscriber classes, registries, payloads, keys, creative tabs).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Host {
    private static final Pattern CURIOS_JSON = Pattern.compile("data/[^/]+/curios/(slots|entities)/([^/]+)\\.json");
    private static final Pattern ITEM_TAG = Pattern.compile("data/([^/]+)/tags/item/([^/]+)\\.json");
    private static Host instance;

    public final ClassLoader loader = Host.class.getClassLoader();
    public final ModsToml modsToml = ModsToml.read(loader);
    public final String modId = modsToml.modId();
    public final IEventBus modBus = BusBuilder.builder().build();
    /** Every class and resource name in the mod's jar or classes directory. */
    public final List<String> classNames = new ArrayList<>();
    public final List<String> resourceNames = new ArrayList<>();
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final Object mod;
    /** Registered entries by registry key, in registration order. */
    public final Map<ResourceKey<?>, Map<ResourceLocation, Object>> registered = new LinkedHashMap<>();
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    public final List<KeyMapping> keyMappings;

    /** Loads the mod once per JVM (its registers and buses are static, as in the game). */
    public static synchronized Host start() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    private Host() {
        scanModRoot();
        Class<?> modClass = null;
        for (String name : classNames) {
            String annotation = annotationOf(name);
            if ("Mod".equals(annotation)) {
                modClass = load(name);
            } else if ("EventBusSubscriber".equals(annotation)) {
                subscribers.add(load(name));
            }
        }
        if (modClass == null || !modId.equals(modClass.getAnnotation(Mod.class).value())) {
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
        }
        loadCurios();
        // Only a constructor that takes exactly an IEventBus is used here, while NeoForge also
        // accepts ModContainer and Dist parameters in any order.
        mod = construct(modClass);
        for (Class<?> subscriber : subscribers) {
            // Both sides run in this one process, so CLIENT-only subscribers are registered too.
            EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
            if (info.modid().isEmpty() || info.modid().equals(modId)) {
                (info.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
            }
        }
        // Only registries declared as static keys on Registries get a RegisterEvent here, so a
        // registry the mod creates itself gets none, unlike NeoForge, which posts one for every
        // registry.
        for (ResourceKey<? extends Registry<?>> key : registryKeys()) {
            Map<ResourceLocation, Object> entries = new LinkedHashMap<>();
            modBus.post(new RegisterEvent(key, entries));
            if (!entries.isEmpty()) {
                registered.put(key, entries);
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        keyMappings = modBus.post(new RegisterKeyMappingsEvent()).mappings;
        // Contents events go only to the vanilla tabs keyed in CreativeModeTabs, while NeoForge
        // also posts one for every tab a mod registers.
        for (ResourceKey<CreativeModeTab> tab : this.<CreativeModeTab>staticKeys(CreativeModeTabs.class)) {
            creativeTabs.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).entries);
        }
    }

    /** The entries registered under one registry, e.g. registered(Registries.ITEM). */
    @SuppressWarnings("unchecked")
    public <T> Map<ResourceLocation, T> registered(ResourceKey<? extends Registry<T>> registry) {
        return (Map<ResourceLocation, T>) registered.getOrDefault(registry, Map.of());
    }

    /** The id an entry was registered under, or null when it was not registered there. */
    public <T> ResourceLocation idOf(ResourceKey<? extends Registry<T>> registry, T entry) {
        return registered(registry).entrySet().stream().filter(e -> e.getValue() == entry).map(Map.Entry::getKey)
                .findFirst().orElse(null);
    }

    public InputStream open(String resource) {
        InputStream in = loader.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Missing resource " + resource);
        }
        return in;
    }

    public JsonObject readJson(String resource) {
        try (InputStream in = open(resource)) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadCurios() {
        // Curios data is read once, from the mod's own files only, whereas Curios reads it from
        // all data packs on each reload.
        List<Matcher> found = resourceNames.stream().map(CURIOS_JSON::matcher).filter(Matcher::matches)
                .sorted(Comparator.comparing(m -> m.group(1).equals("entities"))).toList();
        for (Matcher m : found) {
            if (m.group(1).equals("slots")) {
                Curios.loadSlot(m.group(2), readJson(m.group()));
            } else {
                Curios.loadEntities(readJson(m.group()));
            }
        }
        resourceNames.stream().map(ITEM_TAG::matcher).filter(Matcher::matches)
                .forEach(m -> Curios.loadItemTag(m.group(1) + ":" + m.group(2), readJson(m.group())));
    }

    /** Lists the jar or directory that holds the mods.toml, as FML scans a mod file. */
    private void scanModRoot() {
        String url = modsToml.url().toString();
        try {
            if (url.startsWith("jar:")) {
                try (JarFile jar = new JarFile(Path.of(new URL(url.substring(4, url.indexOf("!/"))).toURI()).toFile())) {
                    jar.stream().filter(e -> !e.isDirectory()).map(JarEntry::getName).forEach(this::addName);
                }
            } else {
                Path root = Path.of(modsToml.url().toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile).sorted()
                            .forEach(p -> addName(root.relativize(p).toString().replace('\\', '/')));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addName(String name) {
        if (name.endsWith(".class")) {
            classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
        } else {
            resourceNames.add(name);
        }
    }

    /** Reads the class file (without loading the class) and returns "Mod", "EventBusSubscriber" or null. */
    private String annotationOf(String className) {
        String[] found = {null};
        try (InputStream in = open(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")) {
                        found[0] = "Mod";
                    } else if (descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                        found[0] = "EventBusSubscriber";
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found[0];
    }

    private Class<?> load(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object construct(Class<?> modClass) {
        try {
            return modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e);
        }
    }

    /** Every registry key, blocks and items first (other registries may use them). */
    private List<ResourceKey<? extends Registry<?>>> registryKeys() {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(List.of(Registries.BLOCK, Registries.ITEM));
        for (ResourceKey<Registry<?>> key : this.<Registry<?>>staticKeys(Registries.class)) {
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    private <T> List<ResourceKey<T>> staticKeys(Class<?> holder) {
        List<ResourceKey<T>> keys = new ArrayList<>();
        try {
            for (Field field : holder.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == ResourceKey.class) {
                    keys.add((ResourceKey<T>) field.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return keys;
    }
}
