// Stand-in for a Minecraft server's player: online after a join line, holding the permissions of perm lines.
package standin;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    final Set<String> permissions = new HashSet<>();
    InetSocketAddress address;
    boolean online;
    boolean playedBefore;

    StandInPlayer(StandInServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public void kickPlayer(String message) {
        // No PlayerKickEvent is fired, unlike Bukkit.
        online = false;
        server.printKick(name, message);
    }

    @Override
    public InetSocketAddress getAddress() {
        return online ? address : null;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only perm-line permissions count; Bukkit also grants a permission's default, such as to
        // operators.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }
}
