// Stand-in for the host platform's TreeContentProvider: only the members this project uses.
package org.jkiss.dbeaver.ui.controls;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * A tree content provider whose roots are the input's elements: a collection or an array.
 */
public abstract class TreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        if (input instanceof Collection<?> collection) {
            return collection.toArray();
        }
        return input instanceof Object[] array ? array : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }
}
