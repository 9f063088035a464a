/*
 * Supplies children for the CDS tree by delegating to a DeferredTreeContentManager. Nodes that
 * implement IDeferredWorkbenchAdapter therefore fetch their children in background jobs while the
 * viewer shows a pending placeholder. Any other element is treated as a leaf.
 */
package com.renritor.ui.cds.editor;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.ui.controls.TreeContentProvider;

class CDSTreeContentProvider extends TreeContentProvider {

    private final DBPDataSourceRegistry registry;

    private DeferredTreeContentManager manager;

    public CDSTreeContentProvider(DBPDataSourceRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        if (viewer instanceof TreeViewer tv) {
            manager = new DeferredTreeContentManager(tv);
        }
    }

    @Override
    public Object[] getChildren(Object element) {
        if (manager != null && manager.isDeferredAdapter(element)) {
            return manager.getChildren(element);
        } else {
            return new Object[0];
        }
    }

    @Override
    public boolean hasChildren(Object element) {
        if (manager != null && manager.isDeferredAdapter(element)) {
            return manager.mayHaveChildren(element);
        } else {
            return false;
        }
    }
}
