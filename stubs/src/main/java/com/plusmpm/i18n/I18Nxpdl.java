// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.plusmpm.i18n;

import java.util.Locale;

/**
 * Stand-in for the host platform: translations of process definitions, keyed by XpdlKey.
 */
public class I18Nxpdl extends I18NCustom {

    public I18Nxpdl(Locale locale) {
        super(locale);
    }
}
