/*
 * Maps MRAID command names to creators, so a command string and its parameters can be turned into
 * an MraidCommand bound to a view. The static block registers four names when the class loads.
 * createCommand looks the name up and returns null for any name that is not registered.
 */
package cn.domob.android.ads;

import java.util.HashMap;
import java.util.Map;

class MraidCommandFactory {

    private static AdLogger log = new AdLogger(MraidCommandFactory.class
            .getSimpleName());

    /**
     * Keys are matched exactly, including case, so "Close" finds no creator. Only the static block
     * writes to this map.
     */
    private static Map<String, CommandCreator> commands = new HashMap<String, CommandCreator>();

    static {
        commands.put("close", new CommandCreator() {
            @Override
            public MraidCommand create(Map<String, String> parameters, MraidView mraidView) {
                return new MraidCommandClose(parameters, mraidView);
            }
        });

        commands.put("expand", new CommandCreator() {
            @Override
            public MraidCommand create(Map<String, String> parameters, MraidView mraidView) {
                return new MraidCommandExpand(parameters, mraidView);
            }
        });

        commands.put("usecustomclose", new CommandCreator() {
            @Override
            public MraidCommand create(Map<String, String> parameters, MraidView mraidView) {
                return new MraidCommandUseCustomClose(parameters, mraidView);
            }
        });

        commands.put("open", new CommandCreator() {
            @Override
            public MraidCommand create(Map<String, String> parameters, MraidView mraidView) {
                return new MraidCommandOpen(parameters, mraidView);
            }
        });
    }

    static MraidCommand createCommand(String command,
            Map<String, String> parameters, MraidView mraidView) {
        log.debug("Create MRAID command with:" + command);
        // A null or unknown name gets null from the map, so the method returns null rather than
        // throwing.
        CommandCreator creator = commands.get(command);
        if (creator != null) {
            return creator.create(parameters, mraidView);
        }
        return null;
    }

    /**
     * Each registered name has one creator, which builds a new command instance on every call.
     */
    private interface CommandCreator {
        public MraidCommand create(Map<String, String> parameters, MraidView mraidView);
    }
}
