// Stand-in for the outside web services as a program: starts the Discord receiver, StaffLog backend and update API on loopback and prints their URLs.
package standin.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Usage: Services [discordPort [stafflogPort [updatePort]]] (0 or absent = any free port).
 * Reads stdin until it closes or a line "stop"; also takes
 * "latest <resourceId> <version>" and "edit <id> <json>".
 */
public final class Services {

    private Services() {
    }

    public static void main(String[] args) throws IOException {
        DiscordReceiver discord = DiscordReceiver.start(portArg(args, 0));
        StaffLogBackend staffLog = StaffLogBackend.start(portArg(args, 1));
        UpdateApi update = UpdateApi.start(portArg(args, 2));
        System.out.println("Discord webhook receiver: " + discord.url());
        System.out.println("StaffLog backend (cloudflare.api-url): " + staffLog.url());
        System.out.println("Update API: " + update.url() + "/<resourceId>");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.equals("stop")) {
                    break;
                }
                String[] parts = line.split(" ", 3);
                if (parts[0].equals("latest") && parts.length == 3) {
                    update.setLatest(Integer.parseInt(parts[1]), parts[2].trim());
                    System.out.println("latest " + parts[1] + " = " + parts[2].trim());
                } else if (parts[0].equals("edit") && parts.length == 3) {
                    System.out.println(staffLog.edit(parts[1], parts[2]) ? "edited " + parts[1] : "unknown id " + parts[1]);
                } else if (!line.isEmpty()) {
                    System.out.println("Commands: latest <resourceId> <version> | edit <id> <json> | stop");
                }
            }
        } finally {
            discord.stop();
            staffLog.stop();
            update.stop();
        }
    }

    private static int portArg(String[] args, int index) {
        return args.length > index ? Integer.parseInt(args[index]) : 0;
    }
}
