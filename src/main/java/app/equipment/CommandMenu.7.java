package app.equipment;

import kairo.android.ui.IApplication;
import kairo.android.util.StringUtil;

public final class CommandMenu extends Actor {

    /** Menu labels, split at tabs. */
    private String[] choices;
    
    /** Message displayed above the menu. */
    private String message;
    
    public int itemIndex;
    
    private int cursor;
    
    private int baseX;
    
    private int offset;

    /**
     * Returns value - 16.
     * 
     * @param value Incoming value.
     * @return "value - 16"
     */
    private static int subtractPadding(int value) {
        return value - 16;
    }
    
    /**
     * Sets this menu's content.
     * 
     * @param message Message to display above menu.
     * @param options Choices, separated by tabs.
     */
    private void setContent(String message, String options) {
        baseX = 0;
        offset = 0;
        cursor = 0;
       
        this.message = message;
        // Options must not be null; an empty string yields one default label, so the menu always
        // has a choice.
        choices = StringUtil.split((options.length() == 0) ? "了解" : options, "\t");
    }
    
    /**
     * Expands the amounts marked with &lt;MANYEN&gt; into yen text and removes the tags.
     * 
     * @param message The message to process.
     * @param options The tab separated options to process.
     * @return The processed message and options.
     */
    private static String[] expandManYen(String message, String options) {
        // Without a tag, both inputs are returned unchanged, including a null options value.
        if (!(message.indexOf("<MANYEN>") != -1)) {
            return new String[]{message, options};
        }
        
        // placeholder used while expanding amounts in the message
        String replacement = "<999>";
        
        // When options are given, the amounts live in the options and the tagged parts of the
        // message only pick which option to format.
        if ((options != null) && (options.length() > 0)) {
            // each marked part of the message names the option whose amount gets expanded
            String[] opts = StringUtil.tokenize(options, "\t", false, false, false);
            String[] msgs = StringUtil.tokenize(message, "<MANYEN>", false, false, false);
            
            // the first part comes before any tag, so it is skipped
            for (int i = 1; i < msgs.length; i++) {
                // search for a "<" followed by a digit or by the end of the part
                int j = 0;
                // The scan stops just past the first "<" that is followed by a digit or ends the
                // part; if there is none, j reaches the end and no index is read.
                while (j < msgs[i].length()) {
                    if ((msgs[i].substring(j, j + 1).compareTo("<") == 0)
                            && (((j + 1) >= msgs[i].length())
                            || (Character.isDigit(msgs[i].charAt(j + 1))))) {
                        j++;
                        break;
                    }
                    
                    // we have not found it, so move j further, and keep searching
                    j++;
                }
                
                // now, read in each digit (if any), until we get to a ">"
                String s = "";
                // Everything after that "<" up to ">" is taken as the index, so a part holding
                // "<2>" formats option 2.
                while ((j < msgs[i].length()) &&
                        (msgs[i].substring(j, j + 1).compareTo(">") != 0)) {
                    s = s + msgs[i].substring(j, j + 1);
                    j++;
                }
                
                // if s is "", then the number was not there
                if (s.length() > 0) {
                    int index = Integer.parseInt(s);
                    // The index must fall within the options, and the option must be a whole
                    // number once commas are stripped, or this throws; "1,500" is read as 1500.
                    String amount = StringUtil.replace(opts[index], ",", "");
                    amount = formatYen("万円", Integer.parseInt(amount));
                    
                    opts[index] = amount;
                }
            }
            
            // build the options array to a String
            String NEWoPTIONS = "";
            // Rejoined with tabs between options and no trailing tab, matching the input layout.
            for (int i = 0; i < opts.length; i++) {
                NEWoPTIONS += opts[i];
                if (i != opts.length - 1) {
                    NEWoPTIONS += "\t";
                }
            }
            
            // update options
            options = NEWoPTIONS;
        } else {    // options was not supplied, so the amounts are in the message itself
            String[] msgs = StringUtil.tokenize(message, "<MANYEN>", false, false, false);
            int int_OLD = 0;
            
            // the first part comes before any tag, so it is skipped
            for (int i = 1; i < msgs.length; i++) {
                // read characters up to the next "<"
                String s_OLD = "";
                int j = 0;
                // In message-only mode, the text before the next "<" is the amount, and a part
                // that starts with "<" is left as it is.
                while ((j < msgs[i].length()) &&
                        (msgs[i].substring(j, j + 1).compareTo("<") != 0)) {
                    s_OLD = s_OLD + msgs[i].substring(j, j + 1);
                    j++;
                }
                
                if (s_OLD.length() > 0) {
                    int_OLD = Integer.parseInt(s_OLD);
                    
                    String s = StringUtil.combine(s_OLD, replacement);
                    s = StringUtil.combine(replacement, formatYen("万円", int_OLD));
                    msgs[i] = s;
                }
            }
            
            // let's prepare for building a new message
            String NEWmESSAGE = "";
            
            // process the array of strings so we can complete a string
            for (int i = 0; i < msgs.length; i++) {
                NEWmESSAGE += msgs[i];
            }
            
            // update the message
            message = NEWmESSAGE;
        }
        
        // now, return our message and options in an array and leave
        String[] r = new String[2];
        
        // remove the <MANYEN> and </MANYEN> tags
        message = StringUtil.replace(message, "<MANYEN>", "");
        message = StringUtil.replace(message, "</MANYEN>", "");
        
        r[0] = message;
        r[1] = options;
        
        return r;
    }
    
    /**
     * @return 25% of 80 on "Android 3" platforms when isLargeScreen() is false, else 25% of 100.
     */
    private static int getQuarterSize() {
        // For example, Android 3 without a large screen gives 25 * 80 / 100 = 20; any other case
        // gives 25.
        boolean isAndroid3 = IApplication.getProperty("Platform").indexOf("Android 3") != -1;
        boolean largeScreen = IApplication.getInstance().isLargeScreen();
        int minusSizeOffset = (isAndroid3 && !largeScreen) ? 80 : 100;
        
        return (25 * minusSizeOffset) / 100;
    }
}
