/*
 * Stand-in for the app's backend services (https://ecrf.example, not to be had here): the work
 * behind every call in com.valredex.api.ApiService, done on the replacement server's State. Each
 * method gets the call's query parameters, path segments and caller, and returns the "data" of a
 * status-0 answer, or throws a Refusal for an answer with another status.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The endpoints, one method each, named after the ApiService method they serve.
 */
public class Backend {

    /** An answer with a status other than 0. */
    public static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;
        public final int errorCode;

        public Refusal(int status, int errorCode, String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    /** One request: its query parameters (first value of each), path segments and caller. */
    public static class Call {
        public Map<String, String> query;
        public List<String> path;
        public State.User user;

        /** A parameter that must be present and not blank. */
        public String need(String name) {
            String value = query.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new Refusal(1, 100001, "Missing parameter: " + name);
            }
            return value.trim();
        }

        /** A parameter that may be missing; null then. */
        public String opt(String name) {
            String value = query.get(name);
            return value == null ? null : value.trim();
        }

        public int optInt(String name, int fallback) {
            String value = opt(name);
            if (value == null || value.isEmpty()) {
                return fallback;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new Refusal(1, 100001, "Invalid parameter: " + name);
            }
        }
    }

    /** The session is missing, unknown or expired, or the signature does not match. */
    public static final int EXPIRED_STATUS = 3;
    public static final int EXPIRED_CODE = 101015;
    /** Login refused; the next try needs a captcha. */
    public static final int CAPTCHA_STATUS = 5;

    /** Permission ids the app checks (util.ProjectPermissionHolder and its callers). */
    public static final int PERM_SUBJECT_LIST = 340;
    public static final int PERM_LINK_PATIENT = 345;
    public static final int PERM_ADD_SITE = 308;
    public static final int PERM_MODIFY_SITE = 312;
    public static final int PERM_DATA_ENTRY = 348;
    public static final int PERM_INVITE = 376;
    public static final int PERM_DELETE_MEMBER = 378;
    public static final int PERM_MOVE_MEMBER = 379;

    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final State st;
    private final String baseUrl;

    public Backend(State state, String baseUrl) {
        this.st = state;
        this.baseUrl = baseUrl;
    }

    public static Refusal expired() {
        return new Refusal(EXPIRED_STATUS, EXPIRED_CODE, "Your login has expired, please log in again");
    }

    // ---------------------------------------------------------------------------------------
    // /usercenter: accounts

    public JsonElement login(Call c) {
        String username = c.need("username");
        String password = c.need("password");
        int failed = st.failedLogins.getOrDefault(username, 0);
        if (failed > 0) {
            String randomCode = c.opt("randomCode");
            String validateCode = c.opt("validateCode");
            if (randomCode == null || validateCode == null || validateCode.isEmpty()) {
                throw new Refusal(CAPTCHA_STATUS, 101005, "Please enter the image code");
            }
            if (!checkCaptcha(randomCode, validateCode)) {
                throw new Refusal(CAPTCHA_STATUS, 101006, "Wrong image code");
            }
        }
        State.User user = st.userByMobile(username);
        if (user == null || !password.equals(user.password)) {
            st.failedLogins.put(username, failed + 1);
            throw new Refusal(CAPTCHA_STATUS, 101002, "Wrong account or password");
        }
        st.failedLogins.remove(username);
        return newSession(user);
    }

    public JsonElement registerApp(Call c) {
        String mobile = c.need("mobile");
        String nickName = c.need("nickName");
        String password = c.need("password");
        String code = c.need("vaildCode");
        checkMobile(mobile);
        if (st.userByMobile(mobile) != null) {
            throw new Refusal(1, 101003, "This mobile number is already registered");
        }
        takeCode("register", mobile, code);
        State.User user = new State.User();
        user.id = st.newId();
        user.mobile = mobile;
        user.password = password;
        user.nickName = nickName;
        user.realName = "";
        user.email = "";
        user.avatar = "";
        user.province = "";
        user.city = "";
        user.institution = "";
        user.postTitle = "";
        user.department = "";
        user.authImage = "";
        st.users.add(user);
        // invites sent to this mobile before it had an account
        for (Iterator<State.Invite> it = st.invites.iterator(); it.hasNext(); ) {
            State.Invite invite = it.next();
            if (invite.mobile.equals(mobile)) {
                addMember(invite.projectId, user.id, invite.roleId, invite.allSites, invite.siteIds);
                it.remove();
            }
        }
        return newSession(user);
    }

    public JsonElement sendRegisterCode(Call c) {
        String mobile = c.need("mobile");
        checkMobile(mobile);
        if (st.userByMobile(mobile) != null) {
            throw new Refusal(1, 101003, "This mobile number is already registered");
        }
        issueCode("register", mobile);
        return null;
    }

    public JsonElement sendResetPwdCode(Call c) {
        String username = c.need("username");
        String randomCode = c.need("randomCode");
        String validateCode = c.need("validateCode");
        if (!checkCaptcha(randomCode, validateCode)) {
            throw new Refusal(1, 101006, "Wrong image code");
        }
        if (st.userByMobile(username) == null) {
            throw new Refusal(1, 101001, "This mobile number is not registered");
        }
        issueCode("reset", username);
        return null;
    }

    public JsonElement resetPassword(Call c) {
        String username = c.need("username");
        String newPassword = c.need("newPassword");
        String confirm = c.need("newPasswordConfirm");
        String code = c.need("validCode");
        State.User user = st.userByMobile(username);
        if (user == null) {
            throw new Refusal(1, 101001, "This mobile number is not registered");
        }
        if (!newPassword.equals(confirm)) {
            throw new Refusal(1, 101007, "The two passwords do not match");
        }
        takeCode("reset", username, code);
        user.password = newPassword;
        st.failedLogins.remove(username);
        dropSessions(user);
        return null;
    }

    public JsonElement changePassword(Call c) {
        String oldPassword = c.need("oldPassword");
        String newPassword = c.need("newPassword");
        String confirm = c.need("newPasswordConfirm");
        if (!oldPassword.equals(c.user.password)) {
            throw new Refusal(1, 101008, "The current password is wrong");
        }
        if (!newPassword.equals(confirm)) {
            throw new Refusal(1, 101007, "The two passwords do not match");
        }
        c.user.password = newPassword;
        dropSessions(c.user);
        return null;
    }

    public JsonElement modifyInfo(Call c) {
        State.User u = c.user;
        if (c.opt("realName") != null) {
            u.realName = c.opt("realName");
        }
        if (c.opt("province") != null) {
            u.province = c.opt("province");
        }
        if (c.opt("city") != null) {
            u.city = c.opt("city");
        }
        if (c.opt("institution") != null) {
            u.institution = c.opt("institution");
        }
        if (c.opt("postTitle") != null) {
            u.postTitle = c.opt("postTitle");
        }
        if (c.opt("department") != null) {
            u.department = c.opt("department");
        }
        u.type = c.optInt("type", u.type);
        u.acquaintId = c.optInt("acquaintId", u.acquaintId);
        String authImage = c.opt("authImage");
        if (authImage != null && !authImage.isEmpty()) {
            if (!st.uploads.containsKey(authImage)) {
                throw new Refusal(1, 100007, "The image has not been uploaded");
            }
            u.authImage = fileUrl(authImage);
        }
        if ("1".equals(c.opt("isAuth"))) {
            // submitted for review
            u.status = 2;
        }
        return userJson(u);
    }

    public JsonElement getAppCaptcha(Call c) {
        String randomCode = c.need("randomCode");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        }
        st.captchas.put(randomCode, code.toString());
        log("captcha " + code + " for randomCode " + randomCode);
        return new JsonPrimitive(Pictures.captcha(code.toString()));
    }

    public JsonElement getUserInfo(Call c) {
        return userJson(c.user);
    }

    // ---------------------------------------------------------------------------------------
    // /usercenter/data: provinces, cities, institutions

    public JsonElement getProvinceCity(Call c) {
        JsonArray list = new JsonArray();
        for (State.Province p : st.provinces) {
            JsonArray cities = new JsonArray();
            for (State.City city : p.cities) {
                cities.add(obj("id", city.id, "name", city.name));
            }
            list.add(obj("id", p.id, "name", p.name, "cities", cities));
        }
        return list;
    }

    public JsonElement getProvinceCityInstitutions(Call c) {
        return institutions(st.institutions, c);
    }

    public JsonElement getProvinceCityAcademies(Call c) {
        return institutions(st.academies, c);
    }

    private JsonElement institutions(List<State.Institution> from, Call c) {
        String province = c.opt("province");
        String city = c.opt("city");
        JsonArray list = new JsonArray();
        for (State.Institution i : from) {
            if (!blank(province) && !province.equals(i.province)) {
                continue;
            }
            if (!blank(city) && !city.equals(i.city)) {
                continue;
            }
            list.add(obj("id", i.id, "name", i.name, "province", i.province, "city", i.city));
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // /management: projects, roles, upgrade

    public JsonElement getProjects(Call c) {
        int pageNo = Math.max(1, c.optInt("pageNo", 1));
        int pageSize = Math.max(1, c.optInt("pageSize", 10));
        List<JsonObject> all = new ArrayList<>();
        for (State.Project p : st.projects) {
            State.Member m = st.member(p.id, c.user.id);
            if (m != null) {
                all.add(projectJson(p, m));
            }
        }
        return page(all, pageNo, pageSize);
    }

    public JsonElement checkUpgrade(Call c) {
        String version = c.need("version");
        boolean older = compareVersions(version, st.upgrade.version) < 0;
        boolean tooOld = st.upgrade.minVersion != null && compareVersions(version, st.upgrade.minVersion) < 0;
        return obj("needUpdate", older ? 1 : 0,
                "forceUpdate", tooOld ? 1 : 0,
                "description", older ? st.upgrade.description : "",
                "download", older ? st.upgrade.download : "",
                "version", st.upgrade.version);
    }

    public JsonElement getProjectRoles(Call c) {
        State.Member m = memberOf(c.need("projectId"), c.user);
        State.Role role = st.role(m.roleId);
        JsonArray permissions = new JsonArray();
        for (Integer id : role.permissions) {
            permissions.add(id);
        }
        return obj("joinTag", m.joinTag, "roleId", role.id, "roleName", role.name,
                "permissions", permissions);
    }

    public JsonElement getRolesByProject(Call c) {
        memberOf(c.path.get(0), c.user);
        return roles(false);
    }

    public JsonElement getInviteRolesByProject(Call c) {
        memberOf(c.path.get(0), c.user);
        return roles(true);
    }

    private JsonArray roles(boolean invitableOnly) {
        JsonArray list = new JsonArray();
        for (State.Role r : st.roles) {
            if (!invitableOnly || r.invitable) {
                list.add(obj("id", r.id, "name", r.name));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // /management/permission: sites

    public JsonElement getSitesForView(Call c) {
        State.Member m = memberOf(c.need("projectId"), c.user);
        JsonArray list = new JsonArray();
        for (State.Site s : st.sitesOf(m.projectId)) {
            if (State.inSite(m, s)) {
                list.add(siteJson(s));
            }
        }
        return list;
    }

    /** POST projectSite/{projectId}: creates a site. */
    public JsonElement getProjectSite(Call c) {
        String projectId = c.path.get(0);
        String siteName = c.need("siteName");
        State.Member m = memberOf(projectId, c.user);
        needPermission(m, PERM_ADD_SITE);
        checkSiteName(projectId, siteName, null);
        State.Site site = new State.Site();
        site.id = st.newId();
        site.projectId = projectId;
        site.siteName = siteName;
        site.creatorId = c.user.id;
        site.createTime = System.currentTimeMillis();
        site.isShow = "1";
        st.sites.add(site);
        return null;
    }

    public JsonElement updateProjectSiteName(Call c) {
        State.Site site = st.site(c.path.get(0));
        if (site == null) {
            throw new Refusal(2, 100002, "No such site");
        }
        String siteName = c.need("siteName");
        State.Member m = memberOf(site.projectId, c.user);
        needPermission(m, PERM_MODIFY_SITE);
        checkSiteName(site.projectId, siteName, site.id);
        site.siteName = siteName;
        return null;
    }

    private void checkSiteName(String projectId, String siteName, String exceptId) {
        for (State.Site s : st.sitesOf(projectId)) {
            if (s.siteName.equals(siteName) && !s.id.equals(exceptId)) {
                throw new Refusal(1, 100006, "A site with this name already exists");
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // /management/permission and /project: members

    public JsonElement getProjectMembers(Call c) {
        String projectId = c.path.get(0);
        memberOf(projectId, c.user);
        JsonArray list = new JsonArray();
        for (State.Member m : st.members) {
            if (m.projectId.equals(projectId)) {
                list.add(memberJson(m));
            }
        }
        return list;
    }

    public JsonElement getProjectSiteMembers(Call c) {
        String projectId = c.path.get(0);
        memberOf(projectId, c.user);
        JsonArray list = new JsonArray();
        for (State.Site s : st.sitesOf(projectId)) {
            JsonArray users = new JsonArray();
            for (State.Member m : st.members) {
                if (State.inSite(m, s)) {
                    users.add(memberJson(m));
                }
            }
            list.add(obj("siteId", s.id, "siteName", s.siteName, "userList", users));
        }
        return list;
    }

    public JsonElement deleteProjectMember(Call c) {
        String projectId = c.need("projectId");
        String userId = c.need("userId");
        String id = c.need("id");
        State.Member me = memberOf(projectId, c.user);
        needPermission(me, PERM_DELETE_MEMBER);
        State.Member target = st.member(projectId, userId);
        if (target == null || !target.id.equals(id)) {
            throw new Refusal(2, 100002, "No such member");
        }
        if (userId.equals(st.project(projectId).ownerId)) {
            throw new Refusal(1, 100009, "The project owner cannot be removed");
        }
        st.members.remove(target);
        return null;
    }

    public JsonElement moveMember(Call c) {
        String projectId = c.need("projectId");
        String userId = c.need("userId");
        List<String> siteIds = siteIds(projectId, c.need("targetSiteId"));
        State.Member me = memberOf(projectId, c.user);
        needPermission(me, PERM_MOVE_MEMBER);
        State.Member target = st.member(projectId, userId);
        if (target == null) {
            throw new Refusal(2, 100002, "No such member");
        }
        target.allSites = false;
        target.siteIds = siteIds;
        return null;
    }

    public JsonElement requestProjectMember(Call c) {
        String projectId = c.need("projectId");
        String roleId = c.need("roleId");
        String siteId = c.need("siteId");
        String mobiles = c.need("mobile");
        State.Member me = memberOf(projectId, c.user);
        needPermission(me, PERM_INVITE);
        State.Role role = st.role(roleId);
        if (role == null || !role.invitable) {
            throw new Refusal(1, 100001, "This role cannot be given by an invite");
        }
        boolean allSites = "-1".equals(siteId);
        List<String> siteIds = allSites ? new ArrayList<String>() : siteIds(projectId, siteId);
        List<String> list = new ArrayList<>();
        for (String mobile : mobiles.split("[,，\\s]+")) {
            if (mobile.isEmpty()) {
                continue;
            }
            checkMobile(mobile);
            State.User u = st.userByMobile(mobile);
            if (u != null && st.member(projectId, u.id) != null) {
                throw new Refusal(1, 100005, mobile + " is already a member of this project");
            }
            list.add(mobile);
        }
        if (list.isEmpty()) {
            throw new Refusal(1, 100001, "Missing parameter: mobile");
        }
        for (String mobile : list) {
            State.User u = st.userByMobile(mobile);
            if (u != null) {
                addMember(projectId, u.id, roleId, allSites, siteIds);
            } else {
                st.invites.removeIf(i -> i.projectId.equals(projectId) && i.mobile.equals(mobile));
                State.Invite invite = new State.Invite();
                invite.projectId = projectId;
                invite.mobile = mobile;
                invite.roleId = roleId;
                invite.allSites = allSites;
                invite.siteIds = new ArrayList<>(siteIds);
                st.invites.add(invite);
            }
        }
        return null;
    }

    private void addMember(String projectId, String userId, String roleId, boolean allSites, List<String> siteIds) {
        State.Member m = new State.Member();
        m.id = st.newId();
        m.projectId = projectId;
        m.userId = userId;
        m.roleId = roleId;
        m.allSites = allSites;
        m.siteIds = new ArrayList<>(siteIds);
        m.joinTag = 1;
        st.members.add(m);
    }

    /** "s1,s2," into the list of those site ids, each a site of the project. */
    private List<String> siteIds(String projectId, String text) {
        List<String> ids = new ArrayList<>();
        for (String id : text.split(",")) {
            id = id.trim();
            if (id.isEmpty() || ids.contains(id)) {
                continue;
            }
            State.Site s = st.site(id);
            if (s == null || !s.projectId.equals(projectId)) {
                throw new Refusal(2, 100002, "No such site: " + id);
            }
            ids.add(id);
        }
        if (ids.isEmpty()) {
            throw new Refusal(1, 100001, "No site chosen");
        }
        return ids;
    }

    // ---------------------------------------------------------------------------------------
    // /management/proxy/survey/collecting: subjects, forms, follow-ups; patient link

    public JsonElement getSubjectModules(Call c) {
        String projectId = c.path.get(0);
        String siteId = c.need("siteId");
        String sn = c.opt("sn");
        int page = Math.max(1, c.optInt("page", 1));
        int limit = Math.max(1, c.optInt("limit", 10));
        State.Member m = memberOf(projectId, c.user);
        State.Site site = st.site(siteId);
        if (site == null || !site.projectId.equals(projectId)) {
            throw new Refusal(2, 100002, "No such site");
        }
        needPermission(m, PERM_SUBJECT_LIST);
        needSite(m, site);
        List<State.Subject> found = new ArrayList<>();
        for (State.Subject s : st.subjects) {
            if (s.siteId.equals(siteId)
                    && (blank(sn) || s.subjectNumber.toLowerCase(Locale.ROOT).contains(sn.toLowerCase(Locale.ROOT)))) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparing(s -> s.subjectNumber));
        List<JsonObject> all = new ArrayList<>();
        for (State.Subject s : found) {
            all.add(subjectJson(s));
        }
        State.Project p = st.project(projectId);
        JsonObject lasted = obj("id", p.id, "name", p.name, "defFormId", defFormId(p));
        return obj("subjects", page(all, page, limit), "lastedProject", lasted);
    }

    public JsonElement getSubjectForms(Call c) {
        State.Subject s = subjectFor(c.path.get(0), c.path.get(1), c.user);
        JsonArray modules = new JsonArray();
        for (State.Module module : modulesOf(s)) {
            JsonArray forms = new JsonArray();
            for (State.Form f : module.forms) {
                int images = countImages(s.id, f.id);
                JsonObject light = obj("y", 0, "g", images > 0 ? 1 : 0, "r", 0);
                forms.add(obj("id", f.id, "name", f.name, "lightStatus", light));
            }
            modules.add(obj("id", module.id, "name", module.name, "type", module.type, "forms", forms));
        }
        return obj("modules", modules);
    }

    public JsonElement addFollow(Call c) {
        State.Subject s = subjectFor(c.need("projectId"), c.need("subjectId"), c.user);
        needPermission(st.member(s.projectId, c.user.id), PERM_DATA_ENTRY);
        String moduleId = c.opt("moduleId");
        State.Module template = null;
        for (State.Module module : st.project(s.projectId).modules) {
            if ("CREATE".equals(module.type) && (blank(moduleId) || module.id.equals(moduleId))) {
                template = module;
                break;
            }
        }
        if (template == null) {
            throw new Refusal(2, 100002, "No such follow-up module");
        }
        int n = 1;
        for (State.Module f : s.follows) {
            if (f.id.startsWith(template.id + "-")) {
                n++;
            }
        }
        State.Module follow = new State.Module();
        follow.id = template.id + "-" + n;
        follow.name = template.name + " " + n;
        follow.type = "FOLLOW";
        for (State.Form tf : template.forms) {
            State.Form f = new State.Form();
            f.id = tf.id + "-" + n;
            f.name = tf.name;
            follow.forms.add(f);
        }
        s.follows.add(follow);
        s.updatedAt = System.currentTimeMillis();
        return null;
    }

    public JsonElement getQrCode(Call c) {
        State.Subject s = subjectFor(c.need("projectId"), c.need("subjectId"), c.user);
        needPermission(st.member(s.projectId, c.user.id), PERM_LINK_PATIENT);
        int width = Math.min(2000, Math.max(50, c.optInt("width", 480)));
        int height = Math.min(2000, Math.max(50, c.optInt("height", 480)));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        }
        log("link code " + code + " for subject " + s.id);
        return new JsonPrimitive(Pictures.linkCode(baseUrl + "/link/" + s.id + "/" + code, width, height));
    }

    public JsonElement linkPatientMobile(Call c) {
        State.Subject s = subjectFor(c.need("projectId"), c.need("subjectId"), c.user);
        needPermission(st.member(s.projectId, c.user.id), PERM_LINK_PATIENT);
        String mobile = c.need("mobile");
        checkMobile(mobile);
        if (s.linkPatient) {
            throw new Refusal(1, 100008, "This subject is already linked to a patient");
        }
        s.linkPatient = true;
        s.patientMobile = mobile;
        s.updatedAt = System.currentTimeMillis();
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // /management/qiniu and /management/collect: upload tokens and collected images

    public JsonElement getUploadToken(Call c) {
        String stype = c.need("stype");
        State.UpToken t = new State.UpToken();
        t.userId = c.user.id;
        t.scope = "valredex-" + stype;
        t.deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = "{\"scope\":\"" + t.scope + "\",\"deadline\":" + t.deadline + "}";
        String encoded = java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        t.token = "stubak:" + randomHex(10) + ":" + encoded;
        st.upTokens.put(t.token, t);
        return obj("uptoken", t.token);
    }

    public JsonElement addImage(Call c) {
        State.Subject s = subjectFor(c.need("projectId"), c.need("subject_id"), c.user);
        String formId = c.need("form_id");
        String fileKey = c.need("file_key");
        String fileName = c.need("file_name");
        if (formOf(s, formId) == null) {
            throw new Refusal(2, 100002, "No such form");
        }
        if (!st.uploads.containsKey(fileKey)) {
            throw new Refusal(1, 100007, "The image has not been uploaded");
        }
        for (State.Image i : st.images) {
            if (i.subject_id.equals(s.id) && i.form_id.equals(formId) && i.file_key.equals(fileKey)) {
                return null;
            }
        }
        State.Image image = new State.Image();
        image.id = Integer.parseInt(st.newId());
        image.project_id = s.projectId;
        image.site_id = s.siteId;
        image.subject_id = s.id;
        image.form_id = formId;
        image.file_name = fileName;
        image.file_key = fileKey;
        image.file_size = c.optInt("file_size", st.uploads.get(fileKey).data.length);
        image.source_type = c.optInt("source_type", 2);
        image.collect_uid = c.opt("collect_uid") != null ? c.opt("collect_uid") : c.user.id;
        image.collect_name = c.opt("collect_name") != null ? c.opt("collect_name") : State.displayName(c.user);
        image.collect_time = c.opt("collect_time") != null ? c.opt("collect_time") : now("yyyy-MM-dd HH:mm:ss");
        st.images.add(image);
        s.updatedAt = System.currentTimeMillis();
        return null;
    }

    public JsonElement getImageList(Call c) {
        State.Subject s = st.subject(c.need("subject_id"));
        if (s == null) {
            throw new Refusal(2, 100002, "No such subject");
        }
        s = subjectFor(s.projectId, s.id, c.user);
        String formId = c.need("form_id");
        State.Form form = formOf(s, formId);
        JsonArray list = new JsonArray();
        for (State.Image i : st.images) {
            if (i.subject_id.equals(s.id) && i.form_id.equals(formId) && i.source_type != 3) {
                list.add(imageJson(i, s, form));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // checks shared by the endpoints

    /** The caller's membership of the project, or a refusal. */
    private State.Member memberOf(String projectId, State.User user) {
        if (st.project(projectId) == null) {
            throw new Refusal(2, 100002, "No such project");
        }
        State.Member m = st.member(projectId, user.id);
        if (m == null) {
            throw new Refusal(4, 100004, "You are not a member of this project");
        }
        return m;
    }

    private void needPermission(State.Member m, int permission) {
        if (!st.role(m.roleId).permissions.contains(permission)) {
            throw new Refusal(4, 100003, "You have no permission for this");
        }
    }

    private void needSite(State.Member m, State.Site site) {
        if (!State.inSite(m, site)) {
            throw new Refusal(4, 100003, "You have no permission for this site");
        }
    }

    /** The subject, checked to be in the project and in one of the caller's sites. */
    private State.Subject subjectFor(String projectId, String subjectId, State.User user) {
        State.Member m = memberOf(projectId, user);
        State.Subject s = st.subject(subjectId);
        if (s == null || !s.projectId.equals(projectId)) {
            throw new Refusal(2, 100002, "No such subject");
        }
        needSite(m, st.site(s.siteId));
        return s;
    }

    private static void checkMobile(String mobile) {
        if (!mobile.matches("^1\\d{10}$")) {
            throw new Refusal(1, 100001, "Invalid mobile number: " + mobile);
        }
    }

    private boolean checkCaptcha(String randomCode, String given) {
        String code = st.captchas.remove(randomCode);
        return code != null && code.equalsIgnoreCase(given.trim());
    }

    private void issueCode(String purpose, String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        st.codes.put(purpose + ":" + mobile, code);
        st.lastCodes.put(mobile, code);
        log("SMS code " + code + " for " + mobile + " (" + purpose + ")");
    }

    private void takeCode(String purpose, String mobile, String given) {
        String code = st.codes.get(purpose + ":" + mobile);
        if (code == null || !code.equals(given)) {
            throw new Refusal(1, 101004, "Wrong SMS code");
        }
        st.codes.remove(purpose + ":" + mobile);
    }

    private JsonObject newSession(State.User user) {
        State.Session s = new State.Session();
        s.sid = randomHex(16);
        s.token = randomHex(16);
        s.userId = user.id;
        st.sessions.add(s);
        user.lastLoginTime = System.currentTimeMillis();
        return obj("sid", s.sid, "stoken", s.token, "userInfo", userJson(user));
    }

    private void dropSessions(State.User user) {
        st.sessions.removeIf(s -> s.userId.equals(user.id));
    }

    // ---------------------------------------------------------------------------------------
    // subjects' modules and forms

    /** The project's modules (a CREATE module listed without forms), then the subject's follow-ups. */
    private List<State.Module> modulesOf(State.Subject s) {
        List<State.Module> list = new ArrayList<>();
        for (State.Module module : st.project(s.projectId).modules) {
            if ("CREATE".equals(module.type)) {
                State.Module head = new State.Module();
                head.id = module.id;
                head.name = module.name;
                head.type = module.type;
                list.add(head);
                for (State.Module f : s.follows) {
                    if (f.id.startsWith(module.id + "-")) {
                        list.add(f);
                    }
                }
            } else {
                list.add(module);
            }
        }
        return list;
    }

    private State.Form formOf(State.Subject s, String formId) {
        for (State.Module module : modulesOf(s)) {
            for (State.Form f : module.forms) {
                if (f.id.equals(formId)) {
                    return f;
                }
            }
        }
        return null;
    }

    private String moduleNameOf(State.Subject s, String formId) {
        for (State.Module module : modulesOf(s)) {
            for (State.Form f : module.forms) {
                if (f.id.equals(formId)) {
                    return module.name;
                }
            }
        }
        return "";
    }

    /** The form a new subject starts on: the first form of the first module that has forms. */
    private static String defFormId(State.Project p) {
        for (State.Module module : p.modules) {
            if (!"CREATE".equals(module.type) && !module.forms.isEmpty()) {
                return module.forms.get(0).id;
            }
        }
        return "";
    }

    private int countImages(String subjectId, String formId) {
        int n = 0;
        for (State.Image i : st.images) {
            if (i.subject_id.equals(subjectId) && i.form_id.equals(formId)) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------------------------------
    // JSON shapes (field names are the app's bean fields)

    public JsonObject userJson(State.User u) {
        return obj("id", u.id, "account", u.mobile, "mobile", u.mobile, "nickName", u.nickName,
                "realName", u.realName, "email", u.email, "avatar", u.avatar, "status", u.status,
                "province", u.province, "city", u.city, "institution", u.institution, "type", u.type,
                "postTitle", u.postTitle, "department", u.department, "acquaintId", u.acquaintId,
                "authImage", u.authImage);
    }

    private JsonObject projectJson(State.Project p, State.Member m) {
        String status = State.statusOf(p);
        return obj("id", p.id, "userId", p.ownerId, "userName", State.displayName(st.userById(p.ownerId)),
                "name", p.name, "description", p.description, "startDate", p.startDate,
                "endDate", p.endDate, "protocolName", p.protocolName, "logo", p.logo, "type", p.type,
                "status", status, "createTime", p.createTime, "crcNeedSing", p.crcNeedSing,
                "needCra", p.needCra, "sourceId", p.sourceId, "roleName", st.role(m.roleId).name,
                "isOverdue", "-1".equals(status) ? "1" : "0", "trainTag", p.trainTag,
                "joinTag", m.joinTag, "registration_institution", p.registration_institution,
                "registerNo", p.registerNo, "needLinkPen", p.needLinkPen,
                "needMedicalCoding", p.needMedicalCoding);
    }

    private JsonObject siteJson(State.Site s) {
        int members = 0;
        for (State.Member m : st.members) {
            if (State.inSite(m, s)) {
                members++;
            }
        }
        int subjects = 0;
        for (State.Subject sub : st.subjects) {
            if (sub.siteId.equals(s.id)) {
                subjects++;
            }
        }
        return obj("id", s.id, "projectId", s.projectId, "siteName", s.siteName,
                "creatorName", State.displayName(st.userById(s.creatorId)), "createTime", iso(s.createTime),
                "isShow", s.isShow, "memberCount", members, "subjectCount", subjects);
    }

    private JsonObject memberJson(State.Member m) {
        State.User u = st.userById(m.userId);
        return obj("id", m.id, "userId", u.id, "realName", State.displayName(u), "mobile", u.mobile,
                "email", u.email, "avatar", u.avatar, "roleName", st.role(m.roleId).name,
                "lastLoginTime", u.lastLoginTime > 0 ? String.valueOf(u.lastLoginTime) : "",
                "status", m.joinTag == 1 ? 1 : 2);
    }

    private JsonObject subjectJson(State.Subject s) {
        State.User creator = st.userById(s.creatorId);
        return obj("id", s.id, "projectId", s.projectId, "siteId", s.siteId,
                "subjectNumber", s.subjectNumber, "createdAt", iso(s.createdAt), "updatedAt", iso(s.updatedAt),
                "creatorSnapShot", creator == null ? null : userJson(creator),
                "linkPatient", s.linkPatient, "status", s.status);
    }

    private JsonObject imageJson(State.Image i, State.Subject s, State.Form form) {
        State.Project p = st.project(i.project_id);
        State.Site site = st.site(i.site_id);
        return obj("id", i.id, "project_id", i.project_id, "projectName", p.name,
                "site_id", i.site_id, "siteName", site == null ? "" : site.siteName,
                "subject_id", i.subject_id, "subjectNum", s.subjectNumber,
                "visitName", moduleNameOf(s, i.form_id), "form_id", i.form_id,
                "formName", form == null ? "" : form.name,
                "img_url", fileUrl(i.file_key), "img_small_url", fileUrl(i.file_key),
                "file_name", i.file_name, "file_size", i.file_size, "file_key", i.file_key,
                "collect_id", i.collect_uid, "collect_name", i.collect_name,
                "collect_time", i.collect_time, "status", 0, "sourceType", i.source_type);
    }

    private String fileUrl(String key) {
        return baseUrl + "/file/" + key;
    }

    // ---------------------------------------------------------------------------------------
    // small helpers

    /** A JSON object from name/value pairs; null values become JSON null. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String name = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v == null) {
                o.add(name, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(name, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(name, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(name, (Boolean) v);
            } else {
                o.addProperty(name, v.toString());
            }
        }
        return o;
    }

    /** The page (1-based) of the list. */
    private static JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray list = new JsonArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < all.size() && i < from + size; i++) {
            list.add(all.get((int) i));
        }
        return list;
    }

    /** -1, 0 or 1 comparing dotted version numbers part by part. */
    static int compareVersions(String a, String b) {
        List<String> pa = Arrays.asList(a.split("\\."));
        List<String> pb = Arrays.asList(b.split("\\."));
        for (int i = 0; i < Math.max(pa.size(), pb.size()); i++) {
            int x = i < pa.size() ? leadingNumber(pa.get(i)) : 0;
            int y = i < pb.size() ? leadingNumber(pb.get(i)) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int n = 0;
        for (char ch : part.toCharArray()) {
            if (ch < '0' || ch > '9') {
                break;
            }
            n = n * 10 + (ch - '0');
        }
        return n;
    }

    /** Epoch milliseconds as an ISO-8601 UTC timestamp, e.g. 2024-03-01T08:30:00.000Z. */
    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static void log(String message) {
        System.out.println("[stubserver] " + message);
    }
}
