// Stand-in for the host platform that loads the plug-ins, which is not public: see README.md.
package com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service;

import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.content.exception.NoSuchConfigurationException;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model.FileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: the plug-in configuration store. Each plug-in's files lie in
 * {host.configDir}/{plugin key}/{id}.{type}, where an administrator can edit them.
 */
@Service
public class ConfigurationFileService {

    private final File root = new File(System.getProperty("host.configDir", "stubs/data/config"));

    @SneakyThrows
    public InputStream readFile(String pluginKey, String id) {
        return new FileInputStream(existing(pluginKey, id));
    }

    public boolean doesFileExist(String pluginKey, String id) {
        return find(pluginKey, id) != null;
    }

    @SneakyThrows
    public void createFile(String pluginKey, String id, FileType type) {
        File file = new File(new File(root, pluginKey), id + "." + type.name().toLowerCase());
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    @SneakyThrows
    public void saveFile(String pluginKey, String id, InputStream content) {
        FileUtils.copyInputStreamToFile(content, existing(pluginKey, id));
    }

    private File existing(String pluginKey, String id) {
        File file = find(pluginKey, id);
        if (file == null) {
            throw new NoSuchConfigurationException(pluginKey, id);
        }
        return file;
    }

    private File find(String pluginKey, String id) {
        return Arrays.stream(FileType.values())
                .map(type -> new File(new File(root, pluginKey), id + "." + type.name().toLowerCase()))
                .filter(File::isFile)
                .findFirst()
                .orElse(null);
    }
}
