/*
 * Keeps the open project and its permission ids in static state shared by the whole process,
 * guarded by the class lock. The expected order is setCurrentProject and then loadPermissions. The
 * reverse order ends with no permissions, because setCurrentProject clears the set. The named
 * helpers are shorthand for hasPermission with fixed ids.
 */
package com.valredex.util;

import com.valredex.bean.ProjectItem;
import com.valredex.bean.ProjectRole;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The project the user has open and the permission ids his role has in it. ProjectDetailAct sets
 * both; the project's other screens only read them.
 */
public class ProjectPermissionHolder {

    /**
     * The ids behind the three named checks. The code names none of them, so these are this
     * app's choice, next to the ids the screens ask for directly: 308 add site, 312 rename site,
     * 348 data entry, 376 invite, 378 delete member, 379 move member, 409 edit form.
     */
    public static final int PERMISSION_SUBJECT_LIST = 340;
    public static final int PERMISSION_ADD_SUBJECT = 341;
    public static final int PERMISSION_LINK_PATIENT = 345;

    private static ProjectItem currentProject;
    /**
     * Held as a set, so an id the role lists twice counts once.
     */
    private static final Set<Integer> permissions = new HashSet<Integer>();

    private ProjectPermissionHolder() {}

    /**
     * Opens a project. The permissions of the one before are dropped until loadPermissions.
     */
    public static synchronized void setCurrentProject(ProjectItem project) {
        currentProject = project;
        permissions.clear();
    }

    /**
     * Takes the role's permission ids in place of the ones held. A null role leaves none.
     */
    public static synchronized void loadPermissions(ProjectRole role) {
        permissions.clear();
        if (role != null) {
            List<Integer> ids = role.getPermissions();
            if (ids != null) {
                permissions.addAll(ids);
            }
        }
    }

    /**
     * Until loadPermissions runs for the open project, every check gives false.
     */
    public static synchronized boolean hasPermission(int permissionId) {
        return permissions.contains(permissionId);
    }

    /**
     * Not synchronized itself, but hasPermission takes the class lock.
     */
    public static boolean hasSubjectListPermission() {
        return hasPermission(PERMISSION_SUBJECT_LIST);
    }

    public static boolean hasAddSubjectPermission() {
        return hasPermission(PERMISSION_ADD_SUBJECT);
    }

    public static boolean hasLinkPermission() {
        return hasPermission(PERMISSION_LINK_PATIENT);
    }

    /**
     * True when the open project uses the pen (needLinkPen 1).
     */
    public static synchronized boolean isLinkPenRequired() {
        // Any other needLinkPen value, or no open project, gives false.
        return currentProject != null && currentProject.getNeedLinkPen() == 1;
    }
}
