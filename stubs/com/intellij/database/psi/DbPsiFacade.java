// Stand-in for the Database plug-in's DbPsiFacade (the host is not available here): the project's data
// sources as the IDE keeps them in the project folder, read without a database server:
//   .idea/dataSources.xml           <component name="DataSourceManagerImpl"><data-source name=".." uuid=".."/>
//   .idea/dataSources/<uuid>.xml    <dataSource name=".."><database-model><schema id parent name/><table id parent name/>
package com.intellij.database.psi;

import com.intellij.database.model.BasicModel;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DbPsiFacade {
    public static final Topic<Listener> TOPIC = new Topic<>("database data sources", Listener.class);

    private static final Map<Project, DbPsiFacade> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    public interface Listener {
        void onChanged(@Nullable DbDataSource dataSource);
    }

    private final Project project;
    private final List<DbDataSource> dataSources;

    private DbPsiFacade(Project project) {
        this.project = project;
        // Data sources are read once, on the first getInstance for a project. Later edits to the
        // files are not seen and nothing is published to TOPIC, unlike the plug-in, which follows
        // data source changes. A file that fails to parse makes getInstance throw.
        this.dataSources = read();
    }

    public static DbPsiFacade getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, DbPsiFacade::new);
    }

    public List<DbDataSource> getDataSources() {
        return dataSources;
    }

    public @Nullable DbDataSource findDataSource(@Nullable String uniqueId) {
        for (DbDataSource dataSource : dataSources) {
            if (dataSource.getUniqueId().equals(uniqueId)) {
                return dataSource;
            }
        }
        return null;
    }

    private List<DbDataSource> read() {
        String base = project.getBasePath();
        Path file = base == null ? null : Path.of(base, ".idea", "dataSources.xml");
        if (file == null || !Files.isRegularFile(file)) {
            return List.of();
        }
        List<DbDataSource> found = new ArrayList<>();
        NodeList nodes = parse(file).getElementsByTagName("data-source");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String uuid = element.getAttribute("uuid");
            Path modelFile = file.resolveSibling("dataSources").resolve(uuid + ".xml");
            BasicModel model = BasicModel.empty();
            if (Files.isRegularFile(modelFile)) {
                NodeList models = parse(modelFile).getElementsByTagName("database-model");
                if (models.getLength() > 0) {
                    model = BasicModel.read((Element) models.item(0));
                }
            }
            found.add(new DbDataSourceImpl(element.getAttribute("name"), uuid, model));
        }
        return List.copyOf(found);
    }

    private static Document parse(Path file) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
