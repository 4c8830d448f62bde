package ralvetro.easyban;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import ralvetro.easyban.models.Punishment;
import ralvetro.easyban.utils.TimeUtils;
import standin.StandInServer;

/**
 * The plug-in as the stand-in server enables it, driven by console lines.
 */
abstract class PluginTestBase {

    @TempDir
    File dir;
    StandInServer server;
    EasyBan plugin;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void enable() throws Exception {
        server = new StandInServer(dir, new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (EasyBan) server.enable();
    }

    @AfterEach
    void disable() {
        server.disable();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        return printed(() -> {
            for (String line : lines) {
                server.handle(line);
            }
        });
    }

    /** Runs an action and returns what it printed. */
    String printed(Runnable action) {
        output.reset();
        action.run();
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Links Discord user 111 to Steve through /linkdiscord and !link. */
    void linkSteve() {
        String code = run("join Steve 127.0.0.2", "cmd Steve linkdiscord").replaceAll("(?s).*!link (\\w+).*", "$1");
        run("discord 111 !link " + code);
    }

    static UUID uuid(String name) {
        return Bukkit.getOfflinePlayer(name).getUniqueId();
    }

    /** Stores a record of the given type that expired ten seconds ago. */
    void saveExpired(String name, String type, String ip) {
        long now = TimeUtils.currentTimeSeconds();
        plugin.getDatabaseManager().savePunishment(new Punishment(uuid(name), name, null, "CONSOLE", type, "old", now - 100, now - 10, ip));
    }
}
