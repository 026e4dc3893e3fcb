/*
 * Builds the instance list once, on activation, from a comma-separated list of name=url entries,
 * and makes sure each instance has an open workspace project of the same name. Lookups then scan
 * that list by name or by project location. Both return the first match, so a repeated name hides
 * the later entries.
 */
package io.toro.coder.integrate.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;

/**
 * The Integrate instances of the IDE, read from the setting {@value #INSTANCES_PROPERTY} (for example
 * "local=http://127.0.0.1:8080,test=http://127.0.0.1:8081"). It keeps a workspace project per instance.
 */
public class IntegrateInstanceStore {

    public static final String INSTANCES_PROPERTY = "coder.integrate.instances";

    private final List<IntegrateInstance> instances = new ArrayList<>();

    protected void activate() {
        for (String entry : System.getProperty(INSTANCES_PROPERTY, "").split(",")) {
            String[] nameAndUrl = entry.trim().split("=", 2);
            if (nameAndUrl.length == 2) {
                // URI.create throws IllegalArgumentException for a malformed URL. It is not caught
                // here, so the entries after it are not read.
                IntegrateInstance instance = new IntegrateInstance(nameAndUrl[0].trim(), URI.create(nameAndUrl[1].trim()));
                instances.add(instance);
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(instance.getName());
                try {
                    if (!project.exists()) {
                        // A failed create or open is only logged. The instance stays in the list,
                        // without a usable project.
                        project.create(null);
                    }
                    project.open(null);
                } catch (CoreException e) {
                    ILog.get().log(e.getStatus());
                }
            }
        }
    }

    public List<IntegrateInstance> getInstances() {
        return instances;
    }

    public Optional<IntegrateInstance> getInstanceByName(String name) {
        return instances.stream().filter(instance -> instance.getName().equals(name)).findFirst();
    }

    /**
     * Finds the instance whose workspace project has this full path, such as "/local".
     */
    public Optional<IntegrateInstance> getInstanceByLocation(String location) {
        return instances.stream().filter(instance -> instance.getLocation().equals(location)).findFirst();
    }
}
