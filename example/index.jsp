<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:webreportbase" prefix="mr" %>
<% new com.sylelin.webreportbase.MREngineStandaloneBase(pageContext, "reports/sales.mrf"); %>
<html>
<body>
<mr:viewer id="viewer1" width="100%" height="600" cabpath="viewer.cab" version="1,0,0,1"
    shownow="true" afterprint="alert('printed')"/>
</body>
</html>
