/*
 * Covers linking a Discord id to a Minecraft account: /linkdiscord gives an online player a
 * six-character code, and !link with that code from Discord records the pair both ways.
 */
package ralvetro.easyban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LinkTest extends PluginTestBase {

    @Test
    void linkdiscordGivesACodeThatLinksTheDiscordAccount() {
        String reply = run("join Steve 127.0.0.2", "cmd Steve linkdiscord");
        assertTrue(reply.matches("(?s).*\\[to Steve\\] Ваш код привязки Discord: [A-Z0-9]{6}\\..*"), reply);
        // The code is cut out of the reply as the word after "!link ".
        String code = reply.replaceAll("(?s).*!link (\\w+).*", "$1");

        // The lowercase code still links, so matching ignores case.
        assertTrue(run("discord 111 !link " + code.toLowerCase()).contains("успешно привязан"));
        assertEquals(uuid("Steve"), plugin.getLinkManager().getMinecraftUuid("111"));
        assertEquals("111", plugin.getLinkManager().getDiscordId(uuid("Steve")));
        // The same id linking again is refused as already linked.
        assertTrue(run("discord 111 !link " + code).contains("уже привязан"));
        // The code is used up by the link.
        assertTrue(run("discord 222 !link " + code).contains("Неверный код привязки"));
    }

    @Test
    void wrongCodesAndTheConsoleAreRefused() {
        assertTrue(run("discord 111 !link ZZZZZZ").contains("Неверный код привязки"));
        assertTrue(run("discord 111 !link").contains("Использование: !link <код>"));
        // The console gets only the refusal, since linking needs a player.
        assertEquals("[to console] ❌ Эта команда доступна только игрокам!\n", run("cmd console linkdiscord"));
    }
}
