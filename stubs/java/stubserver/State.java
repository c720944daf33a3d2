/*
 * Stand-in for the app's backend data (not to be had here): the in-memory state of the replacement
 * server, loaded from the seed file (stubs/seed.json) and changed by the calls. Every member is
 * read and written under the State's own lock.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, sessions, projects, roles, members, sites, subjects, modules and forms, collected images,
 * provinces/cities/institutions, issued codes and captchas, upload tokens and stored uploads.
 */
public class State {

    /** A registered account; the mobile number is the account name. */
    public static class User {
        public String id;
        public String mobile;
        public String password;
        public String nickName;
        public String realName;
        public String email;
        public String avatar;
        /** Auth status: 0 none, 1 none, 2 auditing, 3 verified, 4 rejected. */
        public int status;
        public String province;
        public String city;
        public String institution;
        public int type;
        public String postTitle;
        public String department;
        public int acquaintId;
        public String authImage;
        public long lastLoginTime;
    }

    /** One login: the sid goes in the cookie, the token keys the signature. */
    public static class Session {
        public String sid;
        public String token;
        public String userId;
    }

    /** A role with the permission ids it grants. */
    public static class Role {
        public String id;
        public String name;
        public List<Integer> permissions = new ArrayList<>();
        /** Whether the role may be given by an invite. */
        public boolean invitable;
    }

    public static class Form {
        public String id;
        public String name;
    }

    public static class Module {
        public String id;
        public String name;
        /** "CREATE" marks a follow-up module that a subject can add instances of. */
        public String type;
        public List<Form> forms = new ArrayList<>();
    }

    public static class Project {
        public String id;
        public String ownerId;
        public String name;
        public String description;
        public long startDate;
        public long endDate;
        public String protocolName;
        public String logo;
        public String type;
        /** "1" unreleased, "2" collecting, "3" paused, "4" archived; "-1" once endDate has passed. */
        public String status;
        public long createTime;
        public String crcNeedSing;
        public String needCra;
        public String sourceId;
        public int trainTag;
        public String registration_institution;
        public String registerNo;
        public int needLinkPen;
        public int needMedicalCoding;
        public List<Module> modules = new ArrayList<>();
    }

    /** A user's place in a project: role, sites (or all of them) and whether they joined. */
    public static class Member {
        public String id;
        public String projectId;
        public String userId;
        public String roleId;
        public boolean allSites;
        public List<String> siteIds = new ArrayList<>();
        public int joinTag = 1;
    }

    /** An invite sent to a mobile that has no account yet; register turns it into a Member. */
    public static class Invite {
        public String projectId;
        public String mobile;
        public String roleId;
        public boolean allSites;
        public List<String> siteIds = new ArrayList<>();
    }

    public static class Site {
        public String id;
        public String projectId;
        public String siteName;
        public String creatorId;
        public long createTime;
        /** "1" shown, "0" hidden. */
        public String isShow;
    }

    public static class Subject {
        public String id;
        public String projectId;
        public String siteId;
        public String subjectNumber;
        public String creatorId;
        public long createdAt;
        public long updatedAt;
        public int status;
        public boolean linkPatient;
        public String patientMobile;
        /** Follow-up instances added by addFollow, after the project's own modules. */
        public List<Module> follows = new ArrayList<>();
    }

    /** An image reported by img/add after its file went to the upload endpoint. */
    public static class Image {
        public int id;
        public String project_id;
        public String site_id;
        public String subject_id;
        public String form_id;
        public String file_name;
        public String file_key;
        public long file_size;
        public int source_type;
        public String collect_uid;
        public String collect_name;
        public String collect_time;
    }

    public static class City {
        public String id;
        public String name;
    }

    public static class Province {
        public String id;
        public String name;
        public List<City> cities = new ArrayList<>();
    }

    public static class Institution {
        public String id;
        public String name;
        public String province;
        public String city;
    }

    /** The newest app version, and the lowest one that may still run. */
    public static class Upgrade {
        public String version;
        public String minVersion;
        public String description;
        public String download;
    }

    /** A token handed out by /management/qiniu/uploadToken. */
    public static class UpToken {
        public String token;
        public String userId;
        public String scope;
        public long deadline;
    }

    /** A file stored by the upload endpoint. */
    public static class Upload {
        public String key;
        public String hash;
        public byte[] data;
        public String userId;
    }

    public List<User> users = new ArrayList<>();
    public List<Role> roles = new ArrayList<>();
    public List<Project> projects = new ArrayList<>();
    public List<Member> members = new ArrayList<>();
    public List<Invite> invites = new ArrayList<>();
    public List<Site> sites = new ArrayList<>();
    public List<Subject> subjects = new ArrayList<>();
    public List<Image> images = new ArrayList<>();
    public List<Province> provinces = new ArrayList<>();
    public List<Institution> institutions = new ArrayList<>();
    public List<Institution> academies = new ArrayList<>();
    public Upgrade upgrade = new Upgrade();

    public transient List<Session> sessions = new ArrayList<>();
    /** Failed logins per account since its last good one; while above 0 login needs a captcha. */
    public transient Map<String, Integer> failedLogins = new HashMap<>();
    /** Captcha code per randomCode, until a check uses it. */
    public transient Map<String, String> captchas = new HashMap<>();
    /** SMS codes waiting for use, per "register:<mobile>" or "reset:<mobile>". */
    public transient Map<String, String> codes = new HashMap<>();
    /** The last SMS code issued per mobile, whatever it was for. */
    public transient Map<String, String> lastCodes = new HashMap<>();
    public transient Map<String, UpToken> upTokens = new HashMap<>();
    public transient Map<String, Upload> uploads = new LinkedHashMap<>();
    private transient int nextId = 1000;

    /**
     * Reads a seed file into a new State.
     */
    public static State load(String seedPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            State state = new Gson().fromJson(reader, State.class);
            state.sessions = new ArrayList<>();
            state.failedLogins = new HashMap<>();
            state.captchas = new HashMap<>();
            state.codes = new HashMap<>();
            state.lastCodes = new HashMap<>();
            state.upTokens = new HashMap<>();
            state.uploads = new LinkedHashMap<>();
            state.nextId = 1000;
            return state;
        }
    }

    /** A fresh id, unused by the seed (whose ids stay below 1000). */
    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public Role role(String id) {
        for (Role r : roles) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    public Project project(String id) {
        for (Project p : projects) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public Site site(String id) {
        for (Site s : sites) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    public Subject subject(String id) {
        for (Subject s : subjects) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    public Member member(String projectId, String userId) {
        for (Member m : members) {
            if (m.projectId.equals(projectId) && m.userId.equals(userId)) {
                return m;
            }
        }
        return null;
    }

    public Session sessionBySid(String sid) {
        for (Session s : sessions) {
            if (s.sid.equals(sid)) {
                return s;
            }
        }
        return null;
    }

    /** Whether the member sees the site: all sites, or the site is one of theirs. */
    public static boolean inSite(Member m, Site site) {
        return m.projectId.equals(site.projectId) && (m.allSites || m.siteIds.contains(site.id));
    }

    /** The project's sites, in seed and creation order. */
    public List<Site> sitesOf(String projectId) {
        List<Site> list = new ArrayList<>();
        for (Site s : sites) {
            if (s.projectId.equals(projectId)) {
                list.add(s);
            }
        }
        return list;
    }

    /** "-1" once the project's end date has passed, else its own status. */
    public static String statusOf(Project p) {
        if (p.endDate > 0 && p.endDate < System.currentTimeMillis()) {
            return "-1";
        }
        return p.status;
    }

    /** The name to show for a user: real name, else nick name, else mobile. */
    public static String displayName(User u) {
        if (u == null) {
            return "";
        }
        if (u.realName != null && !u.realName.isEmpty()) {
            return u.realName;
        }
        if (u.nickName != null && !u.nickName.isEmpty()) {
            return u.nickName;
        }
        return u.mobile;
    }
}
