// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.plusmpm.i18n;

import com.valdador.pwfl.database.DataSourceFactory;

import java.util.Locale;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the host platform: translations from the host database's table translations; a
 * key with none stays as it is.
 */
public class I18NCustom {

    private final Locale locale;

    public I18NCustom(Locale locale) {
        this.locale = locale;
    }

    public String getString(String key) {
        return new JdbcTemplate(DataSourceFactory.getDataSource())
                .queryForList("select translation from translations where textkey = ? and language in (?, '') order by language desc",
                        String.class, key, locale.getLanguage())
                .stream().findFirst().orElse(key);
    }
}
