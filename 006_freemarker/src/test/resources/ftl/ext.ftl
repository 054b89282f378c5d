${class("java.lang.String").simpleName}
${has_field(class("org.solvevik.fast.freemarker.FastFreemarkerTest$Child"), "secret", "inherited")?c} ${has_field(class("java.lang.String"), "none")?c}
${starts_with("abc", "a")?c} ${ends_with("abc", "a")?c} ${_2cc("user_name")}
<@import_static_class value="java.lang.Math"/>${Math.max(1, 2)} <@import_static_class name="M">java.lang.Math</@import_static_class>${M.min(1, 2)}
<@remove_repeat_line>a
b
a
</@remove_repeat_line>[<@trim prefix="WHERE " prefixOverrides="AND|OR" suffixOverrides="," suffix=";">AND a=1,</@trim>][<@trim prefix="x"> </@trim>]
${pi} ${StaticMath.abs(-5)}${capture(.data_model)}${capture(missing!)}${capture(name)}
