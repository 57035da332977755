// Stand-in host: the Java agent that applies the mod's mixin configs with the real Mixin library at class load.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;
import standin.ModsToml;

public final class Agent {
    public static final String PROPERTY = "standin.mixins";
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/asm/", "com/google/", "org/apache/logging/", "org/slf4j/", "io/netty/", "standin/mixin/"};
    static Instrumentation instrumentation;

    private Agent() {
    }

    /** Configs: the agent argument, else -Dstandin.mixins, else the mods.toml [[mixins]], else the mod's default (comma separated). */
    static List<String> configs(String args) {
        String names = args != null && !args.isBlank() ? args : System.getProperty(PROPERTY);
        if (names != null && !names.isBlank()) {
            return Arrays.stream(names.split(",")).map(String::strip).toList();
        }
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        List<String> fromToml = loader.getResource(ModsToml.PATH) == null ? List.of() : ModsToml.read(loader).mixinConfigs();
        return fromToml.isEmpty() ? List.of("garsario_byakugan.mixins.json") : fromToml;
    }

    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        instrumentation = inst;
        MixinBootstrap.init();
        // The side is fixed to client on every run.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        configs(args).forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandinMixinService) MixinService.getService()).createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Classes from the bootstrap loader and redefined classes pass through unchanged,
                // so classes loaded before this transformer was added get no mixins.
                if (name == null || loader == null || redefined != null
                        || Arrays.stream(SKIPPED).anyMatch(name::startsWith)) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unchanged: stop instead.
                    System.err.println("Mixin transformation of " + name + " failed:");
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
