% Prolog-level predicates read at every fresh start of the engine.

member(X, [X|_]).
member(X, [_|T]) :- member(X, T).
