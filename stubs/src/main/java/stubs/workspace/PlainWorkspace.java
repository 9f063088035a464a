// Stand-in for the Eclipse workspace, which needs the OSGi runtime that only the host runs: a plain
// IWorkspace over a folder on disk. It answers the calls this project and the host stand-ins make
// (projects created, found and deleted; folders and their links) and throws
// UnsupportedOperationException for any other.
package stubs.workspace;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Every resource handed out is a dynamic proxy whose Resource handler holds only an interface type
 * and a full path, so two handles are equal when both match. All state lives in the shared
 * projects and links maps, and a location is worked out on each call from the project's recorded
 * location and the rest of the path.
 */
public final class PlainWorkspace {

    private final IPath location;
    /** A project exists while its name is here, with its location. */
    private final Map<String, IPath> projects = new LinkedHashMap<>();
    /** Linked folders by full path, with their targets. */
    private final Map<IPath, URI> links = new HashMap<>();

    private PlainWorkspace(IPath location) {
        this.location = location;
    }

    /** A workspace over the folder, with no projects yet. */
    public static IWorkspace open(java.nio.file.Path folder) {
        return new PlainWorkspace(Path.fromOSString(folder.toAbsolutePath().toString())).resource(IWorkspace.class, Path.ROOT);
    }

    private <T> T resource(Class<T> type, IPath fullPath) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Resource(type, fullPath)));
    }

    private final class Resource implements InvocationHandler {
        private final Class<?> type;
        private final IPath fullPath;

        Resource(Class<?> type, IPath fullPath) {
            this.type = type;
            this.fullPath = fullPath;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
            String projectName = fullPath.segmentCount() > 0 ? fullPath.segment(0) : null;
            switch (method.getName()) {
                case "equals":
                    return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                        && Proxy.getInvocationHandler(args[0]) instanceof Resource other
                        && other.type == type && other.fullPath.equals(fullPath);
                case "hashCode":
                    return fullPath.hashCode();
                case "toString":
                    return type.getSimpleName() + " " + fullPath;
                case "getRoot":
                    return resource(IWorkspaceRoot.class, Path.ROOT);
                case "getProjects":
                    return projects.keySet().stream().map(name -> resource(IProject.class, Path.ROOT.append(name))).toArray(IProject[]::new);
                case "getProject":
                    return resource(IProject.class, args == null ? Path.ROOT.append(projectName) : Path.ROOT.append((String) args[0]));
                case "getFolder":
                    return resource(IFolder.class, args[0] instanceof IPath path ? fullPath.append(path) : fullPath.append((String) args[0]));
                case "getName":
                    return fullPath.segmentCount() > 0 ? fullPath.lastSegment() : "";
                case "getFullPath":
                    return fullPath;
                // Unlike Eclipse, where a linked folder's getLocation gives its link target, this
                // gives the path under the project's location even for a linked folder; only
                // getLocationURI follows the link.
                case "getLocation":
                    return location();
                case "getLocationURI":
                    // A linked folder is where its link points
                    return links.containsKey(fullPath) ? links.get(fullPath) : location().toFile().toURI();
                // Eclipse answers exists from its resource tree, but here a folder exists whenever
                // its directory is on disk, even if it was never created or refreshed through the
                // workspace.
                case "exists":
                    return type == IWorkspaceRoot.class || (type == IProject.class ? projects.containsKey(projectName)
                        : links.containsKey(fullPath) || location().toFile().isDirectory());
                case "create":
                    IPath projectLocation = ((IProjectDescription) args[0]).getLocation();
                    projects.put(projectName, projectLocation != null ? projectLocation : location.append(projectName));
                    Files.createDirectories(location().toFile().toPath());
                    return null;
                case "delete":
                    // delete(deleteContent, force, monitor): the folder goes too when its contents do
                    if ((Boolean) args[0]) {
                        deleteFolder(location().toFile());
                    }
                    projects.remove(projectName);
                    links.keySet().removeIf(link -> link.segment(0).equals(projectName));
                    return null;
                case "createLink":
                    links.put(fullPath, (URI) args[0]);
                    return null;
                case "refreshLocal":
                    // Nothing of the disk is kept in memory, so there is nothing to refresh
                    return null;
                default:
                    throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not in the plain workspace");
            }
        }

        private IPath location() {
            if (fullPath.segmentCount() == 0) {
                return location;
            }
            IPath projectLocation = projects.getOrDefault(fullPath.segment(0), location.append(fullPath.segment(0)));
            return projectLocation.append(fullPath.removeFirstSegments(1));
        }
    }

    private static void deleteFolder(File folder) throws IOException {
        if (folder.exists()) {
            try (Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> {
                    try {
                        Files.delete(file);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
            }
        }
    }
}
